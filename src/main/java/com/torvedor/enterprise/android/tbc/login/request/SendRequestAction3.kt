/*
 * Sends an authenticated bookmark-list ApiRequest through Volley when run as a function, and
 * reports the outcome to a Callback<BookmarkListResponse>. sendRequest refreshes the token header
 * and logs the request. It then wires BookmarkResponseListener for success and an inline listener
 * for errors, and queues the request. Errors pass through handleError, which turns the VolleyError
 * into a NetworkError2 and chooses between onSessionExpired and onFail. The 401 branch checks
 * LoginManager for a cached login before attempting any refresh.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.login.request.LoginManager.AutoLoginCallback
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.cancelAll
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.errorGson
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.getRequestQueue
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.networkLog
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.prepareRequest
import org.json.JSONException
import org.json.JSONObject

/**
 * Implementing () -> Unit lets the action be passed around and run as a plain function. Each
 * invoke builds a fresh Volley request from the same ApiRequest.
 */
internal class SendRequestAction3(
        private val request: ApiRequest,
        private val context: Context,
        private val callback: Callback<BookmarkListResponse>?
) : () -> Unit {

    // Never set, so a 401 here is not retried through auto login.
    private val autoLoginAction: (() -> Unit)? = null

    override fun invoke() {
        sendRequest()
    }

    fun sendRequest() {
        // Removing the interceptor tagged TokenHeaderInterceptor before adding a new one means a
        // repeated send carries the token LoginManager holds at that moment.
        request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        request.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

        val requestQueue = getRequestQueue(context)
        // Without a queue the request is dropped and the callback is never called, so the caller
        // gets neither success nor failure.
        if (requestQueue == null) {
            networkLog.debug("requestQueue is null")
            return
        }

        networkLog.debug("==================================Start Request==================================\n\n")
        networkLog.debug("VolleyNetworkUtil url >>> ${request.url}")
        networkLog.debug("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
        networkLog.debug("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
        // Only header names are logged, the values carry the session token.
        networkLog.debug("VolleyNetworkUtil header >>> ${request.getHeaders()?.keys}")
        networkLog.debug("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
        request.getRequestBodyByteArray()?.let { networkLog.debug("${String(it)}\n\n") }
        networkLog.debug("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
        networkLog.debug("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
        networkLog.debug("==================================End Request==================================\n\n")

        val errorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                networkLog.debug("==================================Start Response==================================\n\n")
                networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                networkLog.debug("==================================End Response==================================")

                // statusCode is null when the error carries no network response, so such errors
                // skip the 401 branch.
                val status = error?.networkResponse?.statusCode
                if (status == 401) {
                    if (request.canTriggerSessionExpired) {
                        // The refresh path returns early so handleError is not reached twice. If
                        // the refresh fails, the original 401 error is classified, not the refresh
                        // error.
                        if (LoginManager.hasCachedLogin(context) && autoLoginAction != null) {
                            LoginManager.autoLoginWithRefresh(context, object : AutoLoginCallback {
                                override fun onAutoLoginSuccess() {
                                    autoLoginAction?.invoke()
                                }

                                override fun onAutoLoginFailed(e: NetworkError2) {
                                    handleError(error!!, request.canTriggerSessionExpired, callback)
                                }
                            })
                            return
                        }
                    }
                }
                // A null error produces no callback at all.
                if (error != null) {
                    handleError(error, request.canTriggerSessionExpired, callback)
                }
            }
        }

        val responseListener = BookmarkResponseListener(callback)
        val volleyRequest = TBCBaseVolleyRequest(request, responseListener, errorListener)
        // Zero retries and a zero backoff multiplier mean a single attempt bounded by
        // request.timeout.
        volleyRequest.retryPolicy = DefaultRetryPolicy(request.timeout, 0, 0f)
        volleyRequest.setShouldCache(false)
        // cancelAll receives this request's tag before the request is queued, so an earlier
        // pending request under the same tag can be dropped in favour of this one.
        cancelAll(context, volleyRequest.tag.toString())
        prepareRequest(request, false)
        requestQueue.add(volleyRequest)
    }

    /**
     * The order of classification decides the result. Connection and timeout errors win even when
     * a body is present. Next comes a JSON body containing any of the ErrorResponse error fields,
     * then any bare status code, and otherwise UnknownError. For example, a 500 with a plain-text
     * body fails JSON parsing, so hasErrorFields is false and the error becomes SystemError(500).
     */
    private fun handleError(
            error: VolleyError,
            canTriggerSessionExpired: Boolean,
            callback: Callback<*>?
    ) {
        val networkError: NetworkError2
        val isConnectionError = error is com.android.volley.NetworkError || error is TimeoutError
        val hasStatusCode = error.networkResponse != null

        // A body that cannot be parsed is logged and treated as having no error fields, instead of
        // throwing.
        val hasErrorFields = error.networkResponse?.data?.let { dataBytes ->
            val bodyString = String(dataBytes)
            val errorFields = ErrorResponse.companion.errorFieldNames
            try {
                val json = JSONObject(bodyString)
                errorFields.any { errorField -> json.has(errorField) }
            } catch (e: JSONException) {
                networkLog.logThrowable(e)
                false
            }
        } ?: false

        when {
            isConnectionError -> networkError = NetworkError2.ConnectionError()
            hasErrorFields -> {
                // hasErrorFields is true only when data was present, so this check holds on this
                // branch.
                val errorData = checkNotNull(error.networkResponse?.data) { "data should be present in $error for TBCServerError" }
                val errorMsg = String(errorData)

                // A body that has error fields but that Gson still cannot map falls back to
                // UnknownError.
                networkError = try {
                    val errorResponse = errorGson.fromJson(errorMsg, ErrorResponse::class.java)
                    NetworkError2.ServerError(errorResponse)
                } catch (e: Exception) {
                    networkLog.logThrowable(e)
                    NetworkError2.UnknownError()
                }

            }
            hasStatusCode -> {
                val errorStatusCode =
                        checkNotNull(error.networkResponse?.statusCode) { "errorStatusCode should not be null for TBCSystemError" }
                networkError = NetworkError2.SystemError(errorStatusCode)
            }
            else -> {
                networkError = NetworkError2.UnknownError()
            }
        }

        // The decision uses the errorCode of the classified NetworkError2, not the raw status. A
        // 401 on a request that cannot trigger session expiry is reported through onFail.
        if (canTriggerSessionExpired && networkError.errorCode == 401) {
            callback?.onSessionExpired(networkError)
        } else {
            callback?.onFail(networkError)
        }
    }
}
