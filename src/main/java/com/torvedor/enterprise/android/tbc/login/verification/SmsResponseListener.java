/*
 * Volley success listener for requests re-sent by SendSmsRequestAction. It logs the raw JSON,
 * parses it into an SMSResendResponse through SmsResponseType and passes the result to the
 * callback. A null body produces no callback, and any exception during parsing is logged and
 * turned into onFail with an unknown error.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;

final class SmsResponseListener implements Response.Listener<String> {
    final VolleyNetworkUtil.Callback listener;

    public SmsResponseListener(VolleyNetworkUtil.Callback listener) {
        this.listener = listener;
    }

    public void onResponse(final String json) {
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil json >>> " + json);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
        VolleyNetworkUtil.Callback invokeSanitize = this.listener;
        if(json != null) {
            final SmsResponseType type = new SmsResponseType();

            VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
            VolleyNetworkUtil.Callback volleyNetworkReqType = invokeSanitize;
            try {
                // Parsing and delivery share one try block, so a callback that throws after it
                // receives the result also gets onFail.
                final Object object = volleyNetworkUtil.getStoryGson().fromJson(json, type.getType());
                if (volleyNetworkReqType != null) {
                    volleyNetworkReqType.onRespond(object);
                }
            } catch (Exception e) {
                volleyNetworkUtil.getNetworkLog().logThrowable(e);
                if (volleyNetworkReqType != null) {
                    volleyNetworkReqType.onFail(new NetworkError2.UnknownError());
                }
            }
        }
    }
}
