/*
 * Builds comment and sub-comment fetch requests and returns each as a deferred action; nothing is
 * sent until that action is invoked. Each public function builds an ApiRequest at API version 1.0
 * with the COMMENT_ACTION tag. It wraps the caller's Callback in a LoadingDismissCallback tied to
 * a BaseActivity and hands both to CommentRequestAction. Invoking the action refreshes the token
 * header, logs the request and queues a single-attempt, uncached Volley request. A successful body
 * is parsed into CommentAPIData for onRespond. Errors go through TokenErrorListener, which ends in
 * onFail or onSessionExpired.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.login.request.LoginManager.AutoLoginCallback
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

object SubCommentRequests {
    /**
     * The returned function sends the request each time it is called. The caller decides when to
     * fire it and may fire it again.
     */
    fun getCommentById(context: Context, commentId: Int, callback: Callback): () -> Unit {
        val request: ApiRequest = SubCommentRequestBuilder.GetCommentById(
            version = ApiProperties.API_VERSION_1_0,
            id = commentId,
            requestTag = COMMENT_ACTION
        )
        // The context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException before a request is built.
        return CommentRequestAction(request, context, LoadingDismissCallback(
            context as BaseActivity,
            hideProgressOnFinish = false,
            callback = callback
        ))
    }

    fun getSubCommentsOfComment(context: Context, commentId: Int, callback: Callback): () -> Unit {
        val request: ApiRequest = SubCommentRequestBuilder.GetSubCommentsOfComment(
            version = ApiProperties.API_VERSION_1_0,
            id = commentId,
            requestTag = COMMENT_ACTION
        )
        return CommentRequestAction(request, context, LoadingDismissCallback(context as BaseActivity, hideProgressOnFinish = false, callback = callback))
    }

    /**
     * This overload differs only in passing a Limit into the builder, so the server gets paging
     * bounds along with the comment id.
     */
    fun getSubCommentsOfComment(
        context: Context,
        commentId: Int,
        limit: Limit,
        callback: Callback
    ): () -> Unit {
        val request: ApiRequest = SubCommentRequestBuilder.GetSubCommentsOfComment(
            version = ApiProperties.API_VERSION_1_0,
            id = commentId,
            limit = limit,
            requestTag = COMMENT_ACTION
        )
        return CommentRequestAction(request, context, LoadingDismissCallback(context as BaseActivity, hideProgressOnFinish = false, callback = callback))
    }

    /**
     * A function object, so callers can invoke it directly. It keeps the ApiRequest it was given
     * and mutates that request's headers on every run.
     */
    class CommentRequestAction(
        private val request: ApiRequest,
        private val context: Context,
        private val callback: Callback?
    ) : () -> Unit {

        override fun invoke() {
            execute()
        }

        fun execute() {
            // The old token interceptor is dropped before a fresh one is added. Running the action
            // again then sends the token LoginManager holds at that moment, and interceptors do
            // not pile up across runs.
            request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            request.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

            // If no queue is available, the run logs and returns early, so neither onRespond nor
            // onFail is ever called.
            val requestQueue = VolleyNetworkUtil.
                getRequestQueue(context) ?: return VolleyNetworkUtil.networkLog.debug("requestQueue is null")

            VolleyNetworkUtil.networkLog.debug("==================================Start Request==================================\n\n")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil url >>> ${request.url}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil header >>> ${request.getHeaders()}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
            // The body bytes are decoded as UTF-8 and logged only when the request has a body,
            // such as a POST; a GET skips this.
            request.getRequestBodyByteArray()?.let {
                VolleyNetworkUtil.networkLog.debug("${String(it)}\n\n")
            }
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
            VolleyNetworkUtil.networkLog.debug("==================================End Request==================================\n\n")
            // The Volley request reuses the responseListener property and gets a fresh
            // TokenErrorListener bound to this request, callback and context.
            val volleyRequest = TBCBaseVolleyRequest(request, responseListener, TokenErrorListener(request, callback, null, context))
            val timeoutMs = request.timeout
            // The Volley policy takes the request's own timeout, zero retries and a zero backoff
            // multiplier, so a timeout fails on the first attempt.
            volleyRequest.setRetryPolicy(DefaultRetryPolicy(timeoutMs, 0, 0f))
            volleyRequest.setShouldCache(false)

            // cancelAll runs for this tag before the new request is added to the queue. It can
            // therefore only affect earlier requests, never this one.
            VolleyNetworkUtil.cancelAll(context, volleyRequest.tag.toString())
            VolleyNetworkUtil.prepareRequest(request, false)
            requestQueue.add(volleyRequest)
        }

        /**
         * This property is initialised when the action is constructed, so it is ready before
         * execute can first reference it.
         */
        val responseListener = Response.Listener<String> { json ->
            VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
            VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
            json?.let {
                try {
                    val data = VolleyNetworkUtil.storyGson.fromJson<CommentAPIData>(
                        it, object : TypeToken<CommentAPIData>() {
                        }.type
                    )
                    // An exception thrown by onRespond is also caught below, which leads to an
                    // extra onFail call.
                    callback?.onRespond(data)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }

            }

        }

        /**
         * Turns a Volley failure into one NetworkError2 outcome, or tries a login refresh first
         * when a retry function is supplied.
         */
        private class TokenErrorListener(
            private val apiRequest: ApiRequest,
            private val callback: Callback?,
            private val retry: (() -> Unit)?,
            private val context: Context
        ) : Response.ErrorListener {

            override fun onErrorResponse(e: VolleyError?) {
                VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
                VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: $e")
                VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
                // Refresh is attempted only when all five conditions hold. When the refresh fails,
                // the original Volley error, not loginError, goes to handleError. A null error
                // reports nothing.
                if (e != null && e.networkResponse?.statusCode == 401 && apiRequest.canTriggerSessionExpired && LoginManager.hasCachedLogin(context) && retry != null) {
                    LoginManager.autoLoginWithRefresh(context, object : AutoLoginCallback {
                        override fun onAutoLoginSuccess() {
                            retry.invoke()
                        }

                        override fun onAutoLoginFailed(loginError: NetworkError2) {
                            handleError(e)
                        }
                    })
                } else if (e != null) {
                    handleError(e)
                }
            }

            // Maps the Volley error to a NetworkError2 and reports it as a failure or an expired session
            private fun handleError(e: VolleyError) {
                val canTriggerSessionExpired = apiRequest.canTriggerSessionExpired
                // NetworkError and TimeoutError both count as connectivity problems. In Volley,
                // NoConnectionError is a subclass of NetworkError and is covered too.
                val isConnectionError = e is NetworkError || e is TimeoutError
                val hasNetworkResponse = e.networkResponse != null
                var isServerError = false
                // The response counts as a server error only when its body is a JSON object with
                // at least one key from errorFieldNames. A body that is not JSON is logged and
                // left as not a server error.
                e.networkResponse?.data?.let { data ->
                    val body = String(data)
                    val errorKeys = ErrorResponse.companion.errorFieldNames
                    try {
                        val json = JSONObject(body)
                        for (key in errorKeys) {
                            if (json.has(key)) {
                                isServerError = true
                                break
                            }
                        }
                    } catch (ex: JSONException) {
                        VolleyNetworkUtil.networkLog.logThrowable(ex)
                    }
                }
                // The branches are checked in order: connection, then server, then any other
                // response, then unknown. For example, a 500 whose body is {"foo":1} with no error
                // key becomes SystemError(500).
                val error: NetworkError2 = when {
                    isConnectionError -> NetworkError2.ConnectionError()
                    isServerError -> {
                        // This check cannot fail here, because isServerError becomes true only
                        // after the response data was read.
                        val data = checkNotNull(e.networkResponse?.data) { "data should be present in $e for TBCServerError" }
                        val body = String(data)
                        try {
                            // The body already matched an error key but may still not fit
                            // ErrorResponse; Gson failures then fall back to UnknownError.
                            val errorResponse = VolleyNetworkUtil.storyGson.fromJson(body, ErrorResponse::class.java)
                            NetworkError2.ServerError(errorResponse)
                        } catch (ex: Exception) {
                            VolleyNetworkUtil.networkLog.logThrowable(ex)
                            NetworkError2.UnknownError()
                        }
                    }
                    hasNetworkResponse -> {
                        val response = checkNotNull(e.networkResponse) { "errorStatusCode should not be null for TBCSystemError" }
                        NetworkError2.SystemError(response.statusCode)
                    }
                    else -> NetworkError2.UnknownError()
                }
                // Exactly one callback fires. Session expiry replaces onFail only when the request
                // allows it and the mapped error's errorCode is 401.
                if (canTriggerSessionExpired && error.errorCode == 401) {
                    callback?.onSessionExpired(error)
                    return
                }
                callback?.onFail(error)
            }
        }
    }

    /**
     * Wraps a Callback and forwards each of its three outcomes unchanged. When
     * hideProgressOnFinish is set, it first hides the activity's progress indicator, so the
     * indicator clears on success, failure and expiry alike.
     */
    class LoadingDismissCallback(
        private val activity: BaseActivity,
        private val hideProgressOnFinish: Boolean,
        private val callback: Callback?
    ): Callback {

        override fun onRespond(data: Any?) {
            if (hideProgressOnFinish)
                activity.hideProgress()
            callback?.onRespond(data)
        }

        override fun onFail(e: NetworkError2) {
            if (hideProgressOnFinish)
                activity.hideProgress()
            callback?.onFail(e)
        }

        override fun onSessionExpired(e: NetworkError2) {
            if (hideProgressOnFinish)
                activity.hideProgress()
            callback?.onSessionExpired(e)
        }
    }

}
