/*
 * Sends one Volley request for an ApiRequest with the stored login token attached as a header, and
 * turns the outcome into calls on a VolleyNetworkUtil callback. enqueueRequest swaps in a token
 * interceptor, logs the request, and builds a TBCBaseVolleyRequest with no retries and no caching.
 * It then cancels queued requests sharing its tag and adds the new request to the queue. Success
 * bodies go to ObjectResponseListener with the same callback. Failures are mapped by
 * toNetworkError into NetworkError2 and passed on by deliverError.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.json.JSONException
import org.json.JSONObject

class TokenRequestAction(private val apiRequest: ApiRequest, context: Context, callback: VolleyNetworkUtil.Callback<Any?>?) {

    private val callback: VolleyNetworkUtil.Callback<Any?>? = callback
    private val context: Context = context

    /**
     * Lets callers run the action as action(), which does the same as enqueueRequest.
     */
    operator fun invoke() {
        this.enqueueRequest()

    }

    fun enqueueRequest() {
        // Drops any interceptor tagged TokenHeaderInterceptor, then adds one built from the token
        // LoginManager returns for this context, so the header carries the token read at send
        // time.
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        apiRequest.addHeaderInterceptor(
            TokenHeaderInterceptor(
                LoginManager.getToken(
                    context
                )
            )
        )
        val successListener: Response.Listener<String> = ObjectResponseListener(callback)
        val requestQueue: RequestQueue? = VolleyNetworkUtil.getRequestQueue(context)
        // Without a queue nothing is sent and the callback is never called.
        if (requestQueue == null) {
            VolleyNetworkUtil.networkLog.info("requestQueue is null")
            return
        }

        // show Request Log
        VolleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")
        VolleyNetworkUtil.networkLog
            .info("VolleyNetworkUtil url >>> " + apiRequest.url)
        VolleyNetworkUtil.networkLog
            .info("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName())
        VolleyNetworkUtil.networkLog
            .info("VolleyNetworkUtil param >>> " + apiRequest.urlParamsForGet)
        VolleyNetworkUtil.networkLog
            .info("VolleyNetworkUtil header >>> " + apiRequest.getHeaders())
        VolleyNetworkUtil.networkLog
            .info("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray())
        // The body is logged again as UTF-8 text, because the line above prints only the array
        // reference.
        val requestBodyByteArray = apiRequest.getRequestBodyByteArray()
        if (requestBodyByteArray != null) {
            VolleyNetworkUtil.networkLog
                .info(String(requestBodyByteArray, Charsets.UTF_8) + "\n\n")
        }
        VolleyNetworkUtil.networkLog
            .info("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule())
        VolleyNetworkUtil.networkLog
            .info("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag())
        VolleyNetworkUtil.networkLog
            .info("==================================End Request==================================\n\n")

        val sessionRetry: (() -> Unit)? = null
        val errorListener: Response.ErrorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error)
                VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
                // Errors go straight to deliverError unless all of these hold: the status is 401,
                // the request may trigger session expiry, a cached login exists and sessionRetry
                // is set.
                if (error == null || error.networkResponse?.statusCode != 401 || !apiRequest.canTriggerSessionExpired || !LoginManager.hasCachedLogin(
                        context
                    ) || sessionRetry == null
                ) {
                    // A null error reaches no callback at all.
                    if (error != null) {
                        deliverError(error)
                    }
                } else {
                    // 401: log in again, then retry the request
                    LoginManager.autoLoginWithRefresh(
                        context,
                        object : LoginManager.AutoLoginCallback {
                            override fun onAutoLoginSuccess() {
                                sessionRetry.invoke()
                            }

                            // When auto-login fails, the original 401 error is delivered rather
                            // than the login failure e.
                            override fun onAutoLoginFailed(e: NetworkError2) {
                                deliverError(error)
                            }
                        })
                }
            }
        }


        val request: TBCBaseVolleyRequest = TBCBaseVolleyRequest(
            apiRequest,
            successListener,
            errorListener
        )
        // Uses the ApiRequest timeout with zero retries and a backoff multiplier of 0. A slow
        // server therefore fails once and reaches the error listener as a TimeoutError.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                apiRequest.timeout,
                0,  // disable Retry
                0f
            )
        )
        request.setShouldCache(false)

        // Cancels pending requests that carry this request's tag before the new one is queued.
        VolleyNetworkUtil.cancelAll(context, request.getTag().toString())
        VolleyNetworkUtil.prepareRequest(apiRequest, false)
        requestQueue.add(request)
    }

    // Passes the converted error to the callback, as a session expiry for 401 when allowed
    private fun deliverError(error: VolleyError) {
        val canTriggerSessionExpired = apiRequest.canTriggerSessionExpired
        val networkError = toNetworkError(error)
        // Only a mapped error whose errorCode is 401 counts as session expiry, and only when the
        // ApiRequest allows it. Otherwise the same error goes to onFail.
        if (canTriggerSessionExpired && networkError.errorCode == 401) {
            callback?.onSessionExpired(networkError)
            return
        }
        callback?.onFail(networkError)
    }

    /**
     * Picks the first matching case in this order: a connection or timeout error, then a server
     * error body, then any other HTTP response as SystemError with its status code, and otherwise
     * UnknownError. For example, a 500 whose JSON body has none of the error field names becomes
     * SystemError(500). A TimeoutError becomes ConnectionError even if it carries a body.
     */
    private fun toNetworkError(error: VolleyError): NetworkError2 {
        val isConnectionError = error is NetworkError || error is TimeoutError
        val hasNetworkResponse = error.networkResponse != null
        var isServerError = false
        val data = error.networkResponse?.data
        // The body counts as a server error only if it is a JSON object with at least one key from
        // ErrorResponse.companion.errorFieldNames; a non-JSON body is logged and ignored here.
        if (data != null) {
            val json = String(data, Charsets.UTF_8)
            val errorKeys = ErrorResponse.companion.errorFieldNames
            try {
                val jsonObject = JSONObject(json)
                isServerError = errorKeys.any { jsonObject.has(it) }
            } catch (e: JSONException) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
            }
        }
        return when {
            isConnectionError -> NetworkError2.ConnectionError()
            isServerError -> {
                // This check cannot fail, because isServerError becomes true only when data was
                // non-null.
                val errorData = checkNotNull(error.networkResponse?.data) {
                    "data should be present in $error for TBCServerError"
                }
                val errorJson = String(errorData, Charsets.UTF_8)
                try {
                    val errorResponse: ErrorResponse =
                        VolleyNetworkUtil.errorGson.fromJson(errorJson, ErrorResponse::class.java)
                    NetworkError2.ServerError(errorResponse)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    NetworkError2.UnknownError()
                }
            }
            hasNetworkResponse -> {
                val networkResponse = checkNotNull(error.networkResponse) {
                    "errorStatusCode should not be null for TBCSystemError"
                }
                NetworkError2.SystemError(networkResponse.statusCode)
            }
            else -> NetworkError2.UnknownError()
        }
    }

}
