/*
 * Sends one API request through Volley with the current login token attached, and turns any
 * failure into a NetworkError2 for the caller's callback. As a () -> Unit it can be stored and run
 * later. Each run reads the token again, logs the request and builds a TBCBaseVolleyRequest.
 * Successes go to RawJsonResponseListener and errors go to the inline error listener. That
 * listener either tries an auto-login or calls handleError, which picks the error kind and chooses
 * between onSessionExpired and onFail.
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
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.json.JSONException
import org.json.JSONObject

internal class AuthenticatedRequestRunner(
    private val request: ApiRequest,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<Any?>?
) : () -> Unit {
    override fun invoke() {
        sendRequest()
    }

    fun sendRequest() {
        // Removing by tag before adding leaves a single token interceptor on a reused request,
        // carrying the token read on this run.
        request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        request.addHeaderInterceptor(
            TokenHeaderInterceptor(LoginManager.getToken(context))
        )

        val volleyNetworkUtil = VolleyNetworkUtil
        val retryCallback: (() -> Unit)? = null
        val requestQueue = volleyNetworkUtil.getRequestQueue(context)
        // With no queue the request is only logged. Nothing is sent, and the callback gets neither
        // a result nor a failure.
        if (requestQueue == null) {
            volleyNetworkUtil.networkLog.info("requestQueue is null")
        }
        else {
            volleyNetworkUtil.networkLog
                .info("==================================Start Request==================================\n\n")
            volleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> " + request.url)
            volleyNetworkUtil.networkLog
                .info("VolleyNetworkUtil Method >>> " + request.getRequestMethodName())
            volleyNetworkUtil.networkLog
                .info("VolleyNetworkUtil param >>> " + request.urlParamsForGet)
            volleyNetworkUtil.networkLog
                .info("VolleyNetworkUtil header >>> " + request.getHeaders())
            volleyNetworkUtil.networkLog
                .info("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray())

            // The line above prints the array reference. Here the bytes are decoded with the
            // default charset so the body text is logged, and a null body logs nothing more.
            request.getRequestBodyByteArray()?.let {
                volleyNetworkUtil.networkLog.info("${String(it)}\n\n")
            }

            volleyNetworkUtil.networkLog
                .info("VolleyNetworkUtil apiModule >>> " + request.getAPIModule())
            volleyNetworkUtil.networkLog
                .info("VolleyNetworkUtil requestTag >>> " + request.getRequestTag())
            volleyNetworkUtil.networkLog
                .info("==================================End Request==================================\n\n")

            // generate volleyRequest
            val volleyRequest =
                TBCBaseVolleyRequest(
                    request,
                    RawJsonResponseListener(callback),
                    object : Response.ErrorListener {
                        override fun onErrorResponse(error: VolleyError?) {
                            val networkLog = VolleyNetworkUtil.networkLog
                            networkLog.info("==================================Start Response==================================\n\n")
                            networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                            networkLog.info("==================================End Response==================================")

                            // Auto-login is tried only when the server answered 401, the request
                            // may trigger session expiry, a cached login exists and a retry action
                            // is set. Every other case goes to handleError, and a null error is
                            // dropped without notifying the callback.
                            if (error?.networkResponse?.statusCode == 401
                                && request.canTriggerSessionExpired
                                && LoginManager.hasCachedLogin(context)
                                && retryCallback != null
                            ) {
                                LoginManager.autoLoginWithRefresh(context, object :
                                    LoginManager.AutoLoginCallback {
                                    override fun onAutoLoginSuccess() {
                                        retryCallback.invoke()
                                    }

                                    override fun onAutoLoginFailed(e: NetworkError2) {
                                        // error is non-null here because reaching this branch
                                        // meant reading a 401 from it. If the refresh fails, the
                                        // original 401 is reported, not the refresh failure.
                                        handleError(error!!)
                                    }
                                })
                            } else {
                                if (error != null) {
                                    handleError(error)
                                }
                            }
                        }
                    }
                )

            // request.timeout is the timeout in milliseconds, with zero retries and no backoff, so
            // each run makes a single attempt.
            volleyRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    request.timeout,
                    0,
                    0f
                )
            )
            volleyRequest.setShouldCache(false)
            // The tag is passed before the new request is queued, so only requests added earlier
            // under that tag can be reached.
            volleyNetworkUtil.cancelAll(context, volleyRequest.tag.toString())
            volleyNetworkUtil.prepareRequest(request, false)
            requestQueue.add(volleyRequest)
        }
    }

    /**
     * Checks run in a fixed order: connection or timeout, then a JSON body holding one of
     * ErrorResponse's error fields, then any other HTTP response by status code, else unknown. For
     * example, a 503 ServerError with an HTML body fails JSON parsing, so it becomes
     * SystemError(503).
     */
    private fun handleError(error: VolleyError) {
        val volleyNetworkUtil = VolleyNetworkUtil

        var isExpired = request.canTriggerSessionExpired
        var networkError: NetworkError2

        // This check comes first, so it wins even when a response body is present.
        val isNetworkError = ((error is NetworkError) || (error is TimeoutError))
        val hasNetworkResponse = error.networkResponse != null

        // A body that is not a JSON object throws JSONException, which is logged and counted as
        // having no error field. A missing response or body gives false.
        val hasErrorField = error.networkResponse?.data?.let {
            val jsonString = String(it)
            val errorFieldNames = ErrorResponse.companion.errorFieldNames

            try {
                val json = JSONObject(jsonString)
                errorFieldNames.any { json.has(it) }
            } catch (e: JSONException) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                false
            }
        } ?: false

        if (isNetworkError) {
            networkError = NetworkError2.ConnectionError()
        } else if (hasErrorField) {
            val data = error.networkResponse?.data
                ?: throw IllegalStateException("data should be present in $error for TBCServerError")

            // Any failure while mapping the body to ErrorResponse downgrades the error to
            // UnknownError instead of propagating.
            try {
                networkError = NetworkError2.ServerError(
                    volleyNetworkUtil.errorGson.fromJson(String(data), ErrorResponse::class.java)
                )
            } catch (e: Exception) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                networkError = NetworkError2.UnknownError()
            }
        } else if (hasNetworkResponse) {
            val errorStatusCode = error.networkResponse?.statusCode
                ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
            networkError = NetworkError2.SystemError(errorStatusCode)
        } else {
            networkError = NetworkError2.UnknownError()
        }

        // A 401 on a request that does not allow session expiry goes to onFail like any other
        // error.
        if (isExpired && networkError.errorCode == 401) {
            callback?.onSessionExpired(networkError)
        } else {
            callback?.onFail(networkError)
        }
    }
}
