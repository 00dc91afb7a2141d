package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 * Sends apiRequest with the current login token and parses a success body as StoryDataType. Only
 * one request per tag stays pending, and 401 responses never trigger auto-login from here.
 */
class TokenRequestAction(
        private val apiRequest: ApiRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback?
) : () -> Unit {

    /**
     * Syntactic sugar of [sendRequest]
     */
    override fun invoke() = sendRequest()

    /**
     * Send apiRequest to server.
     */
    fun sendRequest() {
        // Removing by tag first keeps repeated sends of the same apiRequest from stacking token
        // headers. The tag must match the one the token interceptor is registered under.
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        apiRequest.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

        val requestQueue = VolleyNetworkUtil.instance.getRequestQueue(context)
        val networkLog = VolleyNetworkUtil.instance.networkLog
        // Without a queue nothing is sent and the callback is never invoked.
        if (requestQueue == null) {
            networkLog.log("requestQueue is null")
        } else {
            networkLog.log("==================================Start Request==================================\n\n")
            networkLog.log("VolleyNetworkUtil url >>> ${apiRequest.url}")
            networkLog.log("VolleyNetworkUtil Method >>> ${apiRequest.requestMethod}")
            networkLog.log("VolleyNetworkUtil param >>> ${apiRequest.urlParamsForGet}")
            networkLog.log("VolleyNetworkUtil header >>> ${apiRequest.headers}")
            networkLog.log("VolleyNetworkUtil body >>> ${apiRequest.requestBodyByteArray}")
            apiRequest.requestBodyByteArray?.let { networkLog.log(String(it) + "\n\n") }
            networkLog.log("VolleyNetworkUtil apiModule >>> ${apiRequest.apiModule}")
            networkLog.log("VolleyNetworkUtil requestTag >>> ${apiRequest.requestTag}")
            networkLog.log("==================================End Request==================================\n\n")

            // A null sessionExpiredAction means a 401 skips auto-login and goes straight to the
            // callback.
            val request = TBCBaseVolleyRequest(apiRequest,
                ObjectResponseListener(callback),
                RequestErrorListener(apiRequest, null, context, callback))
            // Zero retries and a zero backoff multiplier give exactly one attempt, limited by
            // apiRequest.timeout.
            request.setRetryPolicy(DefaultRetryPolicy(apiRequest.timeout, 0, 0f))
            request.setShouldCache(false)
            // Cancels any pending request with the same tag, so only the newest one delivers a
            // result.
            VolleyNetworkUtil.instance.cancelAll(context, request.tag.toString())
            VolleyNetworkUtil.instance.prepareRequest(apiRequest, false)
            requestQueue.add(request)
        }
    }
}
