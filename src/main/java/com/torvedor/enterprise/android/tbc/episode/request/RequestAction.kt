/*
 * Sends one ApiRequest through the shared Volley queue and routes the outcome to an optional
 * VolleyNetworkUtil.Callback. sendRequest attaches a fresh token header, logs the request and
 * builds an error listener, then wraps everything in a TBCBaseVolleyRequest whose success side is
 * an ObjectResponseListener. Errors are classified into one of four NetworkError2 kinds and
 * delivered either through onSessionExpired or through onFail. The class also works as a () ->
 * Unit, so invoking it sends the request again with a newly read token.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.json.JSONException
import org.json.JSONObject

class RequestAction(private val apiRequest: ApiRequest, private val context: Context, private val callback: VolleyNetworkUtil.Callback<Any?>?) : () -> Unit {
    override fun invoke() {
        sendRequest()
    }

    fun sendRequest() {
        with(apiRequest) {
            // Removing by tag before adding keeps a single token header, even when the same
            // ApiRequest is sent more than once.
            removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(this@RequestAction.context)))
        }
        val networkUtil = VolleyNetworkUtil
        // Without a queue the request is not sent, and the callback is never called.
        val queue = networkUtil.getRequestQueue(context) ?: run {
            networkUtil.networkLog.debug("requestQueue is null")
            return
        }
        networkUtil.networkLog.debug("==================================Start Request==================================\n\n")
        networkUtil.networkLog.debug("VolleyNetworkUtil url >>> " + apiRequest.url)
        networkUtil.networkLog.debug("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName())
        networkUtil.networkLog.debug("VolleyNetworkUtil param >>> " + apiRequest.urlParamsForGet)
        networkUtil.networkLog.debug("VolleyNetworkUtil header >>> " + apiRequest.getHeaders())
        networkUtil.networkLog.debug("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray())

        // The body is logged a second time, decoded as text using the platform default charset.
        val requestBodyByteArray = apiRequest.getRequestBodyByteArray()
        if (requestBodyByteArray != null) {
            val networkBody = String(requestBodyByteArray)
            VolleyNetworkUtil.networkLog.debug(networkBody + "\n\n")
        }

        networkUtil.networkLog.debug("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule())
        networkUtil.networkLog.debug("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag())
        networkUtil.networkLog.debug("==================================End Request==================================\n\n")

        val onRetry : (() -> Unit)? = null

        // Classifies a Volley failure and reports it. A 401 on a request that may trigger session
        // expiry, with a cached login and a retry action, first tries a refreshed auto login; any
        // other error is classified at once.
        val errorListener = Response.ErrorListener { error ->
            VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
            VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")

            if (error?.networkResponse?.statusCode == 401 && apiRequest.canTriggerSessionExpired && LoginManager.hasCachedLogin(context) && onRetry != null) {
                val autoLoginCallback = object: LoginManager.AutoLoginCallback {
                    // After a refreshed login, the retry action runs in place of any callback.
                    override fun onAutoLoginSuccess() {
                        onRetry()
                    }

                    // If the auto login fails, the original Volley error, not e, is classified and
                    // reported exactly as in the branch below.
                    override fun onAutoLoginFailed(e: NetworkError2) {
                        with(apiRequest) {
                            val callBack = this@RequestAction.callback

                            val networkError: NetworkError2 = with(error) {
                                val isConnectionError = this is NetworkError || this is TimeoutError
                                val hasNetworkResponse = networkResponse != null
                                // The body is a server error when it carries one of the known error keys
                                var containsErrorInData = false
                                val data = networkResponse?.data
                                if (data != null) {
                                    val rawData = String(data)
                                    val errorKeys = ErrorResponse.companion.errorFieldNames
                                    try {
                                        val json = JSONObject(rawData)
                                        for (key in errorKeys) {
                                            if (json.has(key)) {
                                                containsErrorInData = true
                                                break
                                            }
                                        }
                                    } catch (exception: JSONException) {
                                        VolleyNetworkUtil.networkLog.logThrowable(exception)
                                    }
                                }
                                when {
                                    isConnectionError -> NetworkError2.ConnectionError()
                                    containsErrorInData -> {
                                        val rawData = String(networkResponse?.data ?: throw IllegalStateException("data should be present in $this for TBCServerError"))
                                        try {
                                            val errorResponse: ErrorResponse = networkUtil.errorGson.fromJson(rawData, ErrorResponse::class.java)
                                            NetworkError2.ServerError(errorResponse)
                                        } catch (exception: Exception) {
                                            VolleyNetworkUtil.networkLog.logThrowable(exception)
                                            NetworkError2.UnknownError()
                                        }
                                    }
                                    hasNetworkResponse -> NetworkError2.SystemError(networkResponse?.statusCode ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError"))
                                    else -> NetworkError2.UnknownError()
                                }
                            }

                            // The same rule as in the other branch decides between
                            // onSessionExpired and onFail.
                            if (canTriggerSessionExpired && networkError.errorCode == 401) callBack?.onSessionExpired(networkError) else callBack?.onFail(networkError)

                        }
                    }

                }
                LoginManager.autoLoginWithRefresh(context, autoLoginCallback)
            } else if (error != null) {
                with(apiRequest) {
                    val callBack = this@RequestAction.callback

                    // The checks run in order: connection failure, recognised error body, any
                    // other HTTP response, and lastly unknown. For example, a 502 with an HTML
                    // body fails JSON parsing, leaves containsErrorInData false and becomes
                    // SystemError(502). A TimeoutError is a ConnectionError whatever its response
                    // holds.
                    val networkError: NetworkError2 = with(error) {
                        val isConnectionError = this is NetworkError || this is TimeoutError
                        val hasNetworkResponse = networkResponse != null
                        // The body is a server error when it carries one of the known error keys
                        var containsErrorInData = false
                        val data = networkResponse?.data
                        if (data != null) {
                            val rawData = String(data)
                            // errorFieldNames lists the keys that mark an error body, and one
                            // match is enough.
                            val errorKeys = ErrorResponse.companion.errorFieldNames
                            try {
                                val json = JSONObject(rawData)
                                for (key in errorKeys) {
                                    if (json.has(key)) {
                                        containsErrorInData = true
                                        break
                                    }
                                }
                            } catch (exception: JSONException) {
                                VolleyNetworkUtil.networkLog.logThrowable(exception)
                            }
                        }
                        when {
                            isConnectionError -> NetworkError2.ConnectionError()
                            containsErrorInData -> {
                                // containsErrorInData is only set when data was non-null, so this
                                // throw is not reached.
                                val rawData = String(networkResponse?.data ?: throw IllegalStateException("data should be present in $this for TBCServerError"))
                                try {
                                    // A body that has an error key but doesn't map onto
                                    // ErrorResponse becomes UnknownError.
                                    val errorResponse: ErrorResponse = networkUtil.errorGson.fromJson(rawData, ErrorResponse::class.java)
                                    NetworkError2.ServerError(errorResponse)
                                } catch (exception: Exception) {
                                    VolleyNetworkUtil.networkLog.logThrowable(exception)
                                    NetworkError2.UnknownError()
                                }
                            }
                            // SystemError keeps the raw HTTP status code, such as 404 or 500.
                            hasNetworkResponse -> NetworkError2.SystemError(networkResponse?.statusCode ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError"))
                            else -> NetworkError2.UnknownError()
                        }
                    }

                    // Only a classified error with code 401, on a request allowed to trigger
                    // session expiry, goes to onSessionExpired. Everything else, including a 401
                    // when that flag is off, goes to onFail.
                    if (canTriggerSessionExpired && networkError.errorCode == 401) callBack?.onSessionExpired(networkError) else callBack?.onFail(networkError)

                }

            }
        }

        // Successful responses go to ObjectResponseListener with the same callback.
        val request = TBCBaseVolleyRequest(apiRequest, ObjectResponseListener(callback), errorListener)
        // With zero retries and a zero backoff multiplier, there is exactly one attempt, bounded
        // by apiRequest.timeout.
        request.setRetryPolicy(DefaultRetryPolicy(apiRequest.timeout, 0, 0f))
        request.setShouldCache(false)
        // Cancelling by tag before adding drops any earlier request with the same tag that is
        // still queued, so only the newest one delivers. The new request itself is not cancelled,
        // because it is added afterwards.
        networkUtil.cancelAll(context, request.tag.toString())

        networkUtil.prepareRequest(apiRequest, false)
        // The request is queued only after prepareRequest has run on the ApiRequest.
        queue.add(request)
    }
}
