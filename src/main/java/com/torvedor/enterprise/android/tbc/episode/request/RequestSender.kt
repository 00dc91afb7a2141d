/*
 * Builds and queues one Volley request for an ApiRequest, run through invoke so the sender can be
 * passed around as a plain function. Each send refreshes the token header from LoginManager, logs
 * the request, sets up a bookmark response listener and an error listener, and adds the request to
 * the shared queue. Errors go to RequestErrorListener. The exception is a 401 on a request that
 * may expire the session while a login is cached: that case can first try an auto login when a
 * retry action is given.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.login.request.LoginManager.AutoLoginCallback
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class RequestSender(
        private val apiRequest: ApiRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<Any?>?) : Function0<Unit> {

    override fun invoke() {
        sendRequest()
    }

    private fun sendRequest() {

        // The interceptor under this tag is dropped before a new one is added, so the header
        // carries the token LoginManager holds at send time.
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        apiRequest.addHeaderInterceptor(TokenHeaderInterceptor(
            LoginManager.getToken(
                context
            )
        ))

        val volleyNetworkUtil = VolleyNetworkUtil
        val requestQueue: RequestQueue? = volleyNetworkUtil.getRequestQueue(context)
        // Action to run again after a successful auto login; none is given for this request
        val onSessionExpired: (() -> Unit)? = null
        // With no queue nothing is sent and the callback is never told; only the log line below
        // records it.
        if (requestQueue != null) {
            val responseListener = BookmarkResponseListener(callback)
            volleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")

            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> " + apiRequest.url)
            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName())
            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil param >>> " + apiRequest.urlParamsForGet)
            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil header >>> " + apiRequest.getHeaders())
            // This logs the byte array object itself; the readable body is logged just after,
            // decoded with the platform default charset.
            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray())

            apiRequest.getRequestBodyByteArray()?.also { body ->
                VolleyNetworkUtil.networkLog.info("${String(body)}\n\n")
            }

            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule())
            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag())

            volleyNetworkUtil.networkLog.info("==================================End Request==================================\n\n")

            // If Volley passes a null error, no branch below calls handleResult and the callback
            // receives nothing.
            val errorListener = Response.ErrorListener {

                volleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")

                volleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $it")

                volleyNetworkUtil.networkLog.info("==================================End Response==================================")

                // All three must hold to enter the session branch: status 401, a request flagged
                // canTriggerSessionExpired, and a cached login. Any other error, including one
                // with no network response, goes straight to RequestErrorListener.
                if (it?.networkResponse?.statusCode == 401 && apiRequest.canTriggerSessionExpired && LoginManager.hasCachedLogin(context)) {
                    if (onSessionExpired != null) {
                        LoginManager.autoLoginWithRefresh(context,
                                object : AutoLoginCallback {
                                    override fun onAutoLoginSuccess() {
                                        onSessionExpired()
                                    }
                                    override fun onAutoLoginFailed(e: NetworkError2) {
                                        it?.let { error -> RequestErrorListener(apiRequest, null, context, callback).handleResult(error) }
                                    }
                                })
                    } else {
                        it?.let { error -> RequestErrorListener(apiRequest, null, context, callback).handleResult(error) }
                    }
                } else {
                    it?.let { error -> RequestErrorListener(apiRequest, null, context, callback).handleResult(error) }
                }
            }

            val request = TBCBaseVolleyRequest(apiRequest, responseListener, errorListener)

            // Zero retries and a zero backoff multiplier give a single attempt, so a timeout of
            // 30000 means one 30-second try and then the error listener.
            request.setRetryPolicy(DefaultRetryPolicy(apiRequest.timeout, 0, 0f))
            request.setShouldCache(false)

            // cancelAll gets this request's tag and runs before add, so it cannot cancel the
            // request queued here.
            volleyNetworkUtil.cancelAll(context, request.tag.toString())
            volleyNetworkUtil.prepareRequest(apiRequest, false)
            requestQueue.add(request)

        } else {
            volleyNetworkUtil.networkLog.info("requestQueue is null")
        }
    }
}
