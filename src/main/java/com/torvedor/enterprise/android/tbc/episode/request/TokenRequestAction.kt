/*
 * Sends an ApiRequest with the current login token attached, as an action that can be invoked
 * again. Each send swaps in a fresh token header and builds a TBCBaseVolleyRequest that routes
 * success through ObjectResponseListener and failure through RequestErrorListener. It then sets a
 * single-attempt, no-cache policy and queues the request.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class TokenRequestAction(
        private val apiRequest: ApiRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<Any?>?
) : () -> Unit {

    /**
     * Syntactic sugar of [sendRequest]
     */
    override fun invoke() = sendRequest()

    /**
     * Send apiRequest to server.
     */
    fun sendRequest() {
        // The token is read at send time, so invoking again after a refresh uses the new token;
        // interceptors under this tag are cleared before the new one is added.
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        apiRequest.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

        val requestQueue = VolleyNetworkUtil.getRequestQueue(context)
        val networkLog = VolleyNetworkUtil.networkLog
        // With no queue the request is only logged, and the callback hears nothing.
        if (requestQueue == null) {
            networkLog.info("requestQueue is null")
        } else {
            networkLog.info("==================================Start Request==================================\n\n")
            networkLog.info("VolleyNetworkUtil url >>> ${apiRequest.url}")
            networkLog.info("VolleyNetworkUtil Method >>> ${apiRequest.getRequestMethodName()}")
            networkLog.info("VolleyNetworkUtil param >>> ${apiRequest.urlParamsForGet}")
            networkLog.info("VolleyNetworkUtil header >>> ${apiRequest.getHeaders()}")
            networkLog.info("VolleyNetworkUtil body >>> ${apiRequest.getRequestBodyByteArray()}")
            // The previous log prints the array object; this prints its bytes as text and is
            // skipped when there is no body.
            apiRequest.getRequestBodyByteArray()?.let { networkLog.info(String(it) + "\n\n") }
            networkLog.info("VolleyNetworkUtil apiModule >>> ${apiRequest.getAPIModule()}")
            networkLog.info("VolleyNetworkUtil requestTag >>> ${apiRequest.getRequestTag()}")
            networkLog.info("==================================End Request==================================\n\n")

            val request = TBCBaseVolleyRequest(apiRequest,
                ObjectResponseListener(callback),
                RequestErrorListener(apiRequest, null, context, callback))
            // Zero retries and zero backoff mean one attempt that times out after
            // apiRequest.timeout milliseconds.
            request.setRetryPolicy(DefaultRetryPolicy(apiRequest.timeout, 0, 0f))
            request.setShouldCache(false)
            // Runs before add, so the new request is not yet queued when requests under its tag
            // are cancelled.
            VolleyNetworkUtil.cancelAll(context, request.tag.toString())
            VolleyNetworkUtil.prepareRequest(apiRequest, false)
            requestQueue.add(request)
        }
    }
}
