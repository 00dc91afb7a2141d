/*
 * Gson type token for SMSForgetPasswordResendResponse, used by SmsResendRetryResponseListener for
 * the resend after session renewal.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.network.response.reader.SMSForgetPasswordResendResponse;

public final class SmsResendResponseTypeToken extends TypeToken<SMSForgetPasswordResendResponse> {
}
