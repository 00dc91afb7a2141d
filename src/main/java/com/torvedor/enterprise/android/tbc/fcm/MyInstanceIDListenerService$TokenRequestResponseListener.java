/*
 * Handles a successful string response to the request resent with a fresh token. It logs the raw
 * body between marker lines, parses it with the story Gson into a plain Object, and passes the
 * result to the callback if one was given.
 */
package com.torvedor.enterprise.android.tbc.fcm;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

public final class MyInstanceIDListenerService$TokenRequestResponseListener implements Response.Listener<String> {

    final VolleyNetworkUtil.Callback callback;

    public MyInstanceIDListenerService$TokenRequestResponseListener(VolleyNetworkUtil.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String json) {
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil json >>> " + json);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
        // A null body is only logged, and the callback hears nothing.
        if (json != null) {
            VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
            VolleyNetworkUtil.Callback responseCallback = this.callback;

            // A parse failure is caught, logged and reported as UnknownError through onFail; with
            // a null callback it is only logged.
            try {
                Object response = networkUtil.getStoryGson().fromJson(json, (new MyInstanceIDListenerService$TokenRequestResponseListener$1()).getType());
                if (responseCallback != null) {
                    responseCallback.onRespond(response);
                }
            } catch (Exception e) {
                networkUtil.getNetworkLog().logThrowable(e);
                if (responseCallback != null) {
                    responseCallback.onFail(new NetworkError2.UnknownError());
                }
            }

        }
    }
}
