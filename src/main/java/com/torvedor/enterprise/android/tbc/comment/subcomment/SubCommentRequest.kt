/*
 * Builds and enqueues a Volley request for sub-comment data. It first swaps in a token header,
 * then logs the request, wires SubCommentResponseListener and SubCommentErrorListener to the
 * callback, and adds the request to the queue. Because an instance is a no-argument function, it
 * can serve as a retry action, and invoke simply sends the request again.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class SubCommentRequest(private val request: ApiRequest,
                        private val context: Context,
                        private val callback: VolleyNetworkUtil.Callback<SubCommentAPIData>?) : () -> Unit {

    override fun invoke() {
        sendRequest()
    }

    fun sendRequest() {
        request.run {
            // The old interceptor with this tag is dropped before a new one is built from the
            // current token, so each send carries the token that LoginManager returns at that
            // moment.
            removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
        }

        with(VolleyNetworkUtil) {
            val requestQueue = getRequestQueue(context)
            // Without a queue, the request is only logged as skipped and the callback is never
            // called.
            if (requestQueue == null) {
                networkLog.debug("requestQueue is null")
                return
            }

            networkLog.run {
                debug("==================================Start Request==================================\n\n")
                debug("VolleyNetworkUtil url >>> ${request.url}")
                debug("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
                debug("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
                debug("VolleyNetworkUtil header >>> ${request.getHeaders()}")
                debug("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
                request.getRequestBodyByteArray()?.let { debug("${String(it, Charsets.UTF_8)}\n\n") }
                debug("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
                debug("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
                debug("==================================End Request==================================\n\n")
            }

            // Passing retry as null means a 401 goes to the callback rather than being refreshed
            // and resent.
            val customRequest = TBCBaseVolleyRequest(request,
                    SubCommentResponseListener(callback),
                    SubCommentErrorListener(request = request,
                            context = context,
                            callback = callback,
                            retry = null))

            // With zero retries and a backoff multiplier of 0, the request makes a single attempt
            // that times out after request.timeout.
            customRequest.retryPolicy = DefaultRetryPolicy(
                    request.timeout,
                    0,
                    0f
            )
            customRequest.setShouldCache(false)
            // Requests already queued under this request's tag are cancelled before the new one is
            // added.
            cancelAll(context, customRequest.tag.toString())
            prepareRequest(request, false)
            requestQueue.add(customRequest)
        }
    }
}
