/*
 * Builds, logs and enqueues one authenticated Volley request for an ApiRequest, then routes the
 * outcome to a nullable callback. sendRequest replaces the token header, checks that a request
 * queue exists, and logs the request. It then wires two listeners: a success listener that
 * Gson-parses the body into an untyped value, and an error listener that maps Volley errors
 * through parseVolleyError. A 401 on a request allowed to expire the session goes to
 * onSessionExpired, and other failures go to onFail. The class is itself a no-argument function,
 * so invoking it sends the request again.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.json.JSONException
import org.json.JSONObject

internal class NetworkRequestAction(
    private val apiRequest: ApiRequest,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<Any?>?
) : () -> Unit {
    override fun invoke() = sendRequest()

    fun sendRequest() {
        var sessionRetry: (() -> Unit)? = null

        // The interceptor under this tag is dropped before a new one is added, so the token is
        // read from LoginManager again on every send.
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        apiRequest.addHeaderInterceptor(
            TokenHeaderInterceptor(
                LoginManager.getToken(
                    context
                )
            )
        )
        // No retry action is attached, so the auto-login retry below never runs
        sessionRetry = null

        val requestQueue = VolleyNetworkUtil.getRequestQueue(context)

        // Without a queue the method only logs and returns, so the callback gets neither a success
        // nor a failure.
        if (requestQueue == null) {
            VolleyNetworkUtil.networkLog.info("requestQueue is null")
            return
        }

        VolleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> " + apiRequest.url)
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName())
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil param >>> " + apiRequest.urlParamsForGet)
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil header >>> " + apiRequest.getHeaders())
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray())
        // The body is logged a second time as UTF-8 text, and only when one is present.
        apiRequest.getRequestBodyByteArray()?.let {
            VolleyNetworkUtil.networkLog.info(
                String(
                    it,
                    Charsets.UTF_8
                ) + "\n\n"
            )
        }
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule())
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag())
        VolleyNetworkUtil.networkLog.info("==================================End Request==================================\n\n")

        // Parses the same way as JsonResponseListener: a null body is dropped without a callback,
        // and a parse exception becomes UnknownError.
        val responseListener = Response.Listener<String> {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> " + it)
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            it?.let {
                try {
                    val response: Any? = VolleyNetworkUtil.storyGson.fromJson(
                        it,
                        object : TypeToken<Any>() {}.type
                    )
                    callback?.onRespond(response)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }

        val errorListener = Response.ErrorListener { error ->
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error)
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
            // When this branch is taken, a successful auto-login reruns the request through
            // sessionRetry. The original callback then hears nothing until that rerun finishes.
            if (error?.networkResponse?.statusCode == 401 && apiRequest.canTriggerSessionExpired && LoginManager.hasCachedLogin(
                    context
                ) && sessionRetry != null) {
                LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                    override fun onAutoLoginSuccess() {
                        sessionRetry?.invoke()
                    }

                    override fun onAutoLoginFailed(networkError: NetworkError2) {
                        // On refresh failure, the original Volley error is what gets parsed, not
                        // the networkError from the login attempt.
                        val e = parseVolleyError(error)
                        if (apiRequest.canTriggerSessionExpired && e.errorCode == 401) {
                            callback?.onSessionExpired(e)
                        } else {
                            callback?.onFail(e)
                        }
                    }
                })
            } else if (error != null){
                val e = parseVolleyError(error)
                // The session-expired path runs only when the request allows it and the parsed
                // error reports 401. Every other error, including a 401 on a request that does not
                // allow it, goes to onFail.
                if (apiRequest.canTriggerSessionExpired && e.errorCode == 401) {
                    callback?.onSessionExpired(e)
                } else {
                    callback?.onFail(e)
                }
            }
        }

        val request = TBCBaseVolleyRequest(apiRequest, responseListener, errorListener)
        // With zero retries and a backoff multiplier of 0, Volley makes a single attempt bounded
        // by apiRequest.timeout milliseconds.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                apiRequest.timeout,
                0,
                0f
            )
        )
        // Caching is off, so every send goes to the network.
        request.setShouldCache(false)
        // cancelAll runs with this request's tag before the add, so it cannot cancel this request
        // itself.
        VolleyNetworkUtil.cancelAll(context, request.tag.toString())
        VolleyNetworkUtil.prepareRequest(apiRequest, false)
        requestQueue.add(request)
    }

    /**
     * Classifies a Volley error in a fixed order: connection failure, server error body, bare
     * status code, and otherwise unknown.
     */
    private fun parseVolleyError(error: VolleyError): NetworkError2 {
        // NetworkError and TimeoutError mean no usable server reply came back. Every other
        // VolleyError subtype is treated as having come from the server.
        val isFromServer = !(error is NetworkError || error is TimeoutError)
        val statusCode = error.networkResponse?.statusCode

        // True only when the body parses as a JSON object holding at least one of ErrorResponse's
        // error field names. Missing data, an array or non-JSON text gives false.
        val hasErrorFields =
            error.networkResponse?.data?.let { data ->
                val jsonString = String(data, Charsets.UTF_8)
                val errorKeys = ErrorResponse.companion.errorFieldNames

                try {
                    val jsonObj = JSONObject(jsonString)

                    errorKeys.any {
                        jsonObj.has(it)
                    }
                } catch (e: JSONException) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    false
                }
            } ?: false

        return when {
            isFromServer.not() -> NetworkError2.ConnectionError()
            // Example: a 400 whose body contains one of those fields becomes ServerError, while
            // the same 400 with an HTML body falls through to SystemError(400). If Gson cannot
            // read the body as ErrorResponse, the result is UnknownError.
            hasErrorFields -> {
                val errorDataString =
                    error.networkResponse?.data?.let { String(it, Charsets.UTF_8) }
                        ?: kotlin.error("data should be present in $error for TBCServerError")

                try {
                    NetworkError2.ServerError(
                        VolleyNetworkUtil.errorGson.fromJson(
                            errorDataString,
                            ErrorResponse::class.java
                        )
                    )
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    NetworkError2.UnknownError()
                }
            }
            // The elvis throw below cannot fire, because statusCode was already found non-null
            // here.
            statusCode != null -> {
                NetworkError2.SystemError(
                    error.networkResponse?.statusCode
                        ?: kotlin.error("errorStatusCode should not be null for TBCSystemError")
                )
            }
            else -> NetworkError2.UnknownError()
        }
    }
}
