package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import java.net.HttpURLConnection

/*
* RequestErrorListener handles the error response of network request
*/
internal class RequestErrorListener(private val apiRequest: ApiRequest,
                                    private val retry: (() -> Unit)?,
                                    private val context: Context,
                                    private val callback: VolleyNetworkUtil.Callback<*>?) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")

        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")

        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        // Only a 401 on a request allowed to trigger session expiry, with a cached login and a
        // retry action, tries a token refresh. Every other error is mapped as SessionErrorListener does.
        if (error?.networkResponse?.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED &&
                apiRequest.canTriggerSessionExpired &&
                LoginManager.hasCachedLogin(context) && retry != null) {

            // session expired, need to renew the token
            LoginManager.autoLoginWithRefresh(context, object :LoginManager.AutoLoginCallback {
                // On refresh success, retry re-sends the original request.
                override fun onAutoLoginSuccess() {
                    //success => retry
                    retry.invoke()
                }

                // error!! cannot fail here, because the 401 check above only matches a non-null
                // error.
                override fun onAutoLoginFailed(failure: NetworkError2) {
                    //fail => treat as session expired(call sessionExpired)
                    SessionErrorListener(apiRequest, null, context, callback).onErrorResponse(error)
                }
            })
            // Returning keeps the error from also being reported while the refresh is pending.
            return
        } else {
            // A null error is dropped and no callback fires.
            if (error != null)
                SessionErrorListener(apiRequest, null, context, callback).onErrorResponse(error)
        }
    }

}
