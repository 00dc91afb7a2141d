/*
 * Volley success listener for the SMS resend request. It logs the raw JSON, parses it into an
 * SMSResendResponse with the shared Gson instance and passes the result to the callback. Any
 * exception during parsing is logged and reported through onFail as an unknown error, and a null
 * body produces no callback at all.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;

final class ResendResponseListener implements Response.Listener<String> {

    final VolleyNetworkUtil.Callback listener;

    public ResendResponseListener(VolleyNetworkUtil.Callback listener) {
        this.listener = listener;
    }

    public void onResponse(final String json) {
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil json >>> " + json);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
        VolleyNetworkUtil.Callback invokeSanitize = this.listener;
        if(json != null) {
            final ResendResponseType type = new ResendResponseType();

            VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
            VolleyNetworkUtil.Callback volleyNetworkReqType = invokeSanitize;
            try {
                // The callback's onRespond also runs inside the try, so an exception thrown there
                // turns into onFail as well, after onRespond has already started.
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
