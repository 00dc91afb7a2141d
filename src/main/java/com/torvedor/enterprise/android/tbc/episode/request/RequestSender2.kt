/*
 * Sends an ApiRequest through the shared Volley queue as a single attempt, after refreshing its
 * token header. Invoking the object as a function just calls sendRequest, so it can be passed
 * wherever a no-argument action is expected. The request is wrapped with ObjectResponseListener
 * for success and RequestErrorListener for failure, both given the same callback. Any earlier
 * request with the same tag is cancelled before the new one is queued.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class RequestSender2(private val apiRequest: ApiRequest,
                     private val context: Context,
                     private val callback: VolleyNetworkUtil.Callback<Any?>?) : () -> Unit {
    override fun invoke() {
        sendRequest()
    }

    // sends the request again with the current login token, without a further retry
    fun sendRequest() {
        apiRequest.run {
            // Dropping the old token interceptor first leaves only one token header, carrying the
            // token LoginManager currently holds.
            removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
            val requestQueue = VolleyNetworkUtil.getRequestQueue(context)

            // Without a queue the request is only logged as skipped, and the callback is never
            // called.
            if (requestQueue == null) {
                VolleyNetworkUtil.networkLog.info("requestQueue is null")
            } else {
                VolleyNetworkUtil.run {
                    networkLog.info("==================================Start Request==================================\n\n")
                    networkLog.info("VolleyNetworkUtil url >>> $url")
                    networkLog.info("VolleyNetworkUtil Method >>> ${getRequestMethodName()}")
                    networkLog.info("VolleyNetworkUtil param >>> $urlParamsForGet")
                    networkLog.info("VolleyNetworkUtil header >>> ${getHeaders()}")
                    networkLog.info("VolleyNetworkUtil body >>> ${getRequestBodyByteArray()}")
                    getRequestBodyByteArray()?.let { rb ->
                        networkLog.info("${String(rb)}\n\n")
                    }
                    networkLog.info("VolleyNetworkUtil apiModule >>> ${getAPIModule()}")
                    networkLog.info("VolleyNetworkUtil requestTag >>> ${getRequestTag()}")
                    networkLog.info("==================================End Request==================================\n\n")
                }

                TBCBaseVolleyRequest(this,
                        ObjectResponseListener(callback),
                        RequestErrorListener(this, null, context, callback)).apply {
                    // Zero retries and a zero backoff multiplier give exactly one attempt, bounded
                    // by the request's own timeout.
                    retryPolicy = DefaultRetryPolicy(timeout, 0, 0f)
                    setShouldCache(false)
                    VolleyNetworkUtil.run {
                        // Cancelling by tag first means a pending request with the same tag is
                        // dropped in favor of this one.
                        cancelAll(context, tag.toString())
                        prepareRequest(apiRequest, false)
                        requestQueue.add(this@apply)
                    }

                }
            }
        }
    }
}
