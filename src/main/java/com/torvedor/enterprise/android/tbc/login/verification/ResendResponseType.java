/*
 * Gson type token that makes the parser build an SMSResendResponse.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.network.response.reader.SMSResendResponse;

final class ResendResponseType extends TypeToken<SMSResendResponse> {
}
