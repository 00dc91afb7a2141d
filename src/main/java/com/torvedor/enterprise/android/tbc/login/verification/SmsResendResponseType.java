/*
 * Gson type token for SMSForgetPasswordResendResponse, used by SmsResendResponseListener on the
 * first resend attempt.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.network.response.reader.SMSForgetPasswordResendResponse;

public final class SmsResendResponseType extends TypeToken<SMSForgetPasswordResendResponse> {
}
