/*
 * A callable that sends one comment ApiRequest through Volley each time it is invoked. Each call
 * attaches a header interceptor with the token LoginManager holds at that moment and logs the
 * request details. It then builds a TBCBaseVolleyRequest with CommentAltResponseListener for
 * success and CommentErrorListener for failure. Finally it cancels queued requests with the same
 * tag and enqueues the new one. Because it is a () -> Unit, it fits where a retry lambda is
 * expected, and each rerun reads a fresh token.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 *  New comment related requests sending logic here
 */
internal class SendCommentRequest(
    private val request: ApiRequest,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<CommentAPIData>?
) : () -> Unit {

    override fun invoke() {
        sendRequest()
    }

    private fun sendRequest() {
        // Add TokenHeaderInterceptor just before sending
        request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        // Removing by tag before adding keeps one token interceptor on a reused request, so a
        // rerun after re-login sends the new token.
        request.addHeaderInterceptor(TokenHeaderInterceptor(
                LoginManager.getToken(context)))

        val callback = callback
        val requestQueue = VolleyNetworkUtil.getRequestQueue(context)
        // Without a queue the method returns quietly, and the callback is never told the request
        // was not sent.
        if (requestQueue == null) {
            VolleyNetworkUtil.networkLog.debug("requestQueue is null")
            return
        }

        VolleyNetworkUtil.networkLog.debug("==================================Start Request==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil url >>> ${request.url}")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil header >>> ${request.getHeaders()}")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
        // The previous line logs only the array reference; this one logs the body decoded as text.
        request.getRequestBodyByteArray()?.let { requestBodyByteArray ->
            VolleyNetworkUtil.networkLog.debug("${String(requestBodyByteArray)}\n\n")
        }
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
        VolleyNetworkUtil.networkLog.debug("==================================End Request==================================\n\n")

        val listener = CommentAltResponseListener(callback)

        // CommentErrorListener gets a null retry, so a 401 here is never retried through
        // auto-login and goes straight to onSessionExpired or onFail.
        val volleyRequest = TBCBaseVolleyRequest(
            request,
            listener,
            CommentErrorListener(
                request,
                null,
                context,
                callback
            )
        )
        // DefaultRetryPolicy(timeout, 0, 0f) makes exactly one attempt, using request.timeout as
        // the timeout in milliseconds and no backoff.
        volleyRequest.retryPolicy = DefaultRetryPolicy(request.timeout, 0, 0f)
        volleyRequest.setShouldCache(false)
        // Cancelling by this request's tag drops any earlier comment request still queued under
        // the same tag, so only the newest one can answer.
        VolleyNetworkUtil.cancelAll(context, volleyRequest.tag.toString())
        VolleyNetworkUtil.prepareRequest(request, false)
        requestQueue.add(volleyRequest)
    }
}
