/*
 * Sends an ApiRequest expecting CommentAPIData through the shared Volley queue with the stored
 * login token attached, and turns failures into NetworkError2 values for an optional callback.
 * enqueueRequest also runs when the object is invoked as a function. It refreshes the token
 * header, logs the request, wraps it with no retries or caching, cancels same-tag requests and
 * queues it. Success goes to TypedResponseListener; errors pass the listener's 401 auto-login
 * check and otherwise reach handleError, which classifies them and chooses onSessionExpired or
 * onFail.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements () -> Unit so the object itself can be handed over wherever a no-argument retry
 * action is expected.
 */
internal class TokenRefreshAction(private val request: ApiRequest, private val context: Context, private val callback: VolleyNetworkUtil.Callback<CommentAPIData>?) : () -> Unit {

    override fun invoke() {
        enqueueRequest()
    }

    fun enqueueRequest() {
        // The interceptor tagged TokenHeaderInterceptor is removed before one is built from the
        // currently stored token, so each enqueue carries the token read at that moment.
        request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        val token = LoginManager.getToken(context)
        request.addHeaderInterceptor(TokenHeaderInterceptor(token))

        val retry: (() -> Unit)? = null

        val volleyNetworkUtil = VolleyNetworkUtil

        val requestQueue = volleyNetworkUtil.getRequestQueue(context)
        // Without a request queue nothing is sent and the callback is never called.
        if (requestQueue == null) {
            volleyNetworkUtil.networkLog.debug("requestQueue is null")
            return
        }

        volleyNetworkUtil.networkLog.debug("==================================Start Request==================================\n\n")
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil url >>> " + request.url)
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName())
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil param >>> " + request.urlParamsForGet)
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil header >>> " + request.getHeaders()?.keys)
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray())
        val requestBodyByteArray = request.getRequestBodyByteArray()
        if (requestBodyByteArray != null) {
            volleyNetworkUtil.networkLog.debug(String(requestBodyByteArray, Charsets.UTF_8) + "\n\n")
        }
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule())
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag())
        volleyNetworkUtil.networkLog.debug("==================================End Request==================================\n\n")

        // Successful bodies go to TypedResponseListener with the same callback; errors are handled
        // by the listener below.
        val tbcRequest = TBCBaseVolleyRequest(request, TypedResponseListener(callback), object : Response.ErrorListener {

            override fun onErrorResponse(errorMsg: VolleyError?) {
                volleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
                volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + errorMsg)
                volleyNetworkUtil.networkLog.debug("==================================End Response==================================")
                // A null error is ignored, so no callback fires.
                if (errorMsg != null) {
                    // The refresh-and-retry path needs all four conditions: a 401 status, a
                    // request allowed to trigger session expiry, a cached login and a retry
                    // action; any other error is classified by handleError.
                    if (errorMsg.networkResponse?.statusCode == 401 && request.canTriggerSessionExpired && LoginManager.hasCachedLogin(context) && retry != null) {
                        LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                            override fun onAutoLoginSuccess() {
                                retry.invoke()
                            }

                            override fun onAutoLoginFailed(error: NetworkError2) {
                                // If auto-login fails, the original Volley error is reported, not
                                // the auto-login error.
                                handleError(errorMsg)
                            }
                        })
                        // Returning here defers any reporting until the auto-login callback runs.
                        return
                    }
                    handleError(errorMsg)
                }
            }
        })

        tbcRequest.setRetryPolicy(DefaultRetryPolicy(request.timeout, 0, 0f))
        tbcRequest.setShouldCache(false)

        // Earlier queued requests with this tag are cancelled before the new one is queued.
        volleyNetworkUtil.cancelAll(context, tbcRequest.tag.toString())
        volleyNetworkUtil.prepareRequest(request, false)
        requestQueue.add(tbcRequest)
    }

    /**
     * Turns a VolleyError into one NetworkError2 and routes it to onSessionExpired or onFail.
     */
    private fun handleError(volleyError: VolleyError) {
        val volleyNetworkUtil = VolleyNetworkUtil
        val isSessionExpired = request.canTriggerSessionExpired
        val isConnectionError = volleyError is NetworkError || volleyError is TimeoutError
        val hasStatusCode = volleyError.networkResponse != null

        // A response body that carries one of the known error keys is treated as a server error
        var hasErrorKey = false
        val errorData = volleyError.networkResponse?.data
        // A body that is not a JSON object, such as an HTML error page, is logged and leaves
        // hasErrorKey false.
        if (errorData != null) {
            val errorBody = String(errorData, Charsets.UTF_8)
            val errorKeys = ErrorResponse.companion.errorFieldNames
            try {
                val errorJson = JSONObject(errorBody)
                for (key in errorKeys) {
                    if (errorJson.has(key)) {
                        hasErrorKey = true
                        break
                    }
                }
            } catch (e: JSONException) {
                volleyNetworkUtil.networkLog.logThrowable(e)
            }
        }

        // The order matters. A timeout or network failure becomes ConnectionError even if a
        // response is attached. Next, a body with an error key becomes ServerError, then any other
        // response becomes SystemError with its status, and anything else becomes UnknownError.
        // For example, a 500 with a plain-text body fails JSON parsing and becomes
        // SystemError(500).
        val requestError = when {
            isConnectionError -> {
                NetworkError2.ConnectionError()
            }
            hasErrorKey -> {
                val responseBody = volleyError.networkResponse?.data ?: throw IllegalStateException("data should be present in $volleyError for TBCServerError")
                try {
                    // If errorGson cannot map the body onto ErrorResponse, the result falls back
                    // to UnknownError.
                    val errorResponse: ErrorResponse = volleyNetworkUtil.errorGson.fromJson(String(responseBody, Charsets.UTF_8), ErrorResponse::class.java)
                    NetworkError2.ServerError(errorResponse)
                } catch (e: Exception) {
                    volleyNetworkUtil.networkLog.logThrowable(e)
                    NetworkError2.UnknownError()
                }
            }
            hasStatusCode -> {
                val statusCode = volleyError.networkResponse?.statusCode ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
                NetworkError2.SystemError(statusCode)
            }
            else -> {
                NetworkError2.UnknownError()
            }
        }

        // Only requests allowed to trigger session expiry, and only when the built error's
        // errorCode is 401, go to onSessionExpired; every other error goes to onFail.
        if (isSessionExpired && requestError.errorCode == 401) {
            callback?.onSessionExpired(requestError)
            return
        }

        callback?.onFail(requestError)
    }
}
