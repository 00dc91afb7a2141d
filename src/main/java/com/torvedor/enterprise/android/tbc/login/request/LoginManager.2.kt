package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderLoginResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.json.JSONException
import org.json.JSONObject

object LoginManager {

    /**
     * A function object, so the same send can be handed on as a deferred action. Each invoke
     * builds and queues a fresh volley request.
     */
    class TokenRequestAction2(
            private val request: ApiRequest,
            private val context: Context,
            private val callback: VolleyNetworkUtil.Callback?
    ) : () -> Unit {

        override fun invoke() {
            sendRequest()
        }

        fun sendRequest() {
            // The old token header is dropped before the current token is added, so a resent
            // request carries one token header, not two.
            request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            request.addHeaderInterceptor(TokenHeaderInterceptor(getToken(context)))
            // The retried request has no retry action, so it never starts another auto login
            val invoke: (() -> Unit)? = null
            val errorListener = object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    VolleyNetworkUtil.networkLog.log("==================================Start Response==================================\n\n")
                    VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                    VolleyNetworkUtil.networkLog.log("==================================End Response==================================")

                    val statusCode = error?.networkResponse?.statusCode
                    if (statusCode == 401
                            && request.canTriggerSessionExpired
                            && hasCachedLogin(context)
                            && invoke != null) {
                        autoLoginWithRefresh(context, object : AutoLoginCallback {
                            override fun onAutoLoginSuccess() {
                                invoke?.invoke()
                            }

                            override fun onAutoLoginFailed(e: NetworkError2) {
                                error?.let { handleErrorResponse(it) }
                            }

                        })
                    } else {
                        error?.let { handleErrorResponse(it) }
                    }
                }

                // Maps the volley error to a NetworkError2 and reports it to the callback
                private fun handleErrorResponse(error: VolleyError) {
                    val canTriggerSessionExpired = request.canTriggerSessionExpired
                    val isConnectionError = error is NetworkError || error is TimeoutError
                    val hasNetworkResponse = error.networkResponse != null
                    var isServerError = false
                    val data = error.networkResponse?.data
                    // The body counts as a server error only if it parses as a JSON object holding
                    // at least one of ErrorResponse.errorKeys. A non-JSON body is logged and left
                    // to the later branches.
                    if (data != null) {
                        val json = String(data, Charsets.UTF_8)
                        val errorKeys = ErrorResponse.errorKeys
                        try {
                            val jsonObject = JSONObject(json)
                            isServerError = errorKeys.any { jsonObject.has(it) }
                        } catch (e: JSONException) {
                            VolleyNetworkUtil.networkLog.logException(e)
                        }
                    }
                    // Order matters: a connection or timeout error wins even if a body exists,
                    // then a body with error keys, then any HTTP status. A 500 whose JSON lacks
                    // every error key becomes SystemError(500).
                    val networkError: NetworkError2 = when {
                        isConnectionError -> NetworkError2.ConnectionError()
                        isServerError -> {
                            val responseData = error.networkResponse?.data
                                    ?: throw IllegalStateException("data should be present in $error for TBCServerError")
                            val responseJson = String(responseData, Charsets.UTF_8)
                            try {
                                val errorResponse: ErrorResponse = VolleyNetworkUtil.gson.fromJson(responseJson, ErrorResponse::class.java)
                                NetworkError2.ServerError(errorResponse)
                            } catch (e: Exception) {
                                VolleyNetworkUtil.networkLog.logException(e)
                                NetworkError2.UnknownError()
                            }
                        }
                        hasNetworkResponse -> {
                            val networkResponse = error.networkResponse
                                    ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
                            NetworkError2.SystemError(networkResponse.statusCode)
                        }
                        else -> NetworkError2.UnknownError()
                    }
                    // A 401 on a request allowed to expire the session goes only to
                    // onSessionExpired. The return keeps onFail from also firing.
                    if (canTriggerSessionExpired && networkError.statusCode == 401) {
                        callback?.onSessionExpired(networkError)
                        return
                    }
                    callback?.onFail(networkError)
                }
            }


            VolleyNetworkUtil.run {
                val call = request
                val callback = callback
                val errorListener = errorListener

                val requestQueue = getRequestQueue(context)
                // Without a queue the request is dropped and no callback is called.
                if (requestQueue == null) {
                    networkLog.log("requestQueue is null")
                    return
                }

                networkLog.log("==================================Start Request==================================\n\n")
                networkLog.log("VolleyNetworkUtil url >>> ${call.url}")
                networkLog.log("VolleyNetworkUtil Method >>> ${call.requestMethod}")
                networkLog.log("VolleyNetworkUtil param >>> ${call.urlParamsForGet}")
                networkLog.log("VolleyNetworkUtil header >>> ${call.headers}")
                networkLog.log("VolleyNetworkUtil body >>> ${call.requestBodyByteArray}")
                call.requestBodyByteArray?.let { bArray ->
                    VolleyNetworkUtil.networkLog.log("${String(bArray)}\n\n")
                }
                networkLog.log("VolleyNetworkUtil apiModule >>> ${call.apiModule}")
                networkLog.log("VolleyNetworkUtil requestTag >>> ${call.requestTag}")
                networkLog.log("==================================End Request==================================\n\n")
                // Success bodies are parsed as ReaderLoginResponse by ReaderLoginListener,
                // whatever the caller passed in.
                val volleyRequest: TBCBaseVolleyRequest = TBCBaseVolleyRequest(call, ReaderLoginListener(callback), errorListener)
                // Zero retries and a zero backoff multiplier give a single attempt, bounded by
                // call.timeout.
                volleyRequest.setRetryPolicy(DefaultRetryPolicy(call.timeout, 0, 0f))

                volleyRequest.setShouldCache(false)
                // Requests under this tag are cancelled before the new one is queued, so a
                // repeated send does not leave an earlier copy to answer as well.
                cancelAll(context, volleyRequest.tag.toString())
                prepareRequest(call, false)
                requestQueue.add(volleyRequest)
            }
        }
    }

    class JsonResponseListener(private val callback: VolleyNetworkUtil.Callback?) : Response.Listener<String> {

        override fun onResponse(s: String?) {
            VolleyNetworkUtil.networkLog.log("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil json >>> $s")
            VolleyNetworkUtil.networkLog.log("==================================End Response==================================")
            // A null body reaches neither onRespond nor onFail.
            s?.let {
                try {
                    // TypeToken<Any> gives Gson's untyped result, plain maps, lists and
                    // primitives, not a model class.
                    val response: Any = VolleyNetworkUtil.storyGson.fromJson(s, object : TypeToken<Any>() {}.type)
                    callback?.onRespond(response)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logException(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    class ReaderLoginListener(private val callback: VolleyNetworkUtil.Callback?) : Response.Listener<String> {

        override fun onResponse(s: String?) {
            VolleyNetworkUtil.networkLog.log("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil json >>> $s")
            VolleyNetworkUtil.networkLog.log("==================================End Response==================================")
            s?.let {
                try {
                    // Parse failures go to onFail as UnknownError instead of propagating out of
                    // the listener.
                    val response: Any = VolleyNetworkUtil.storyGson.fromJson(s, object : TypeToken<ReaderLoginResponse>() {}.type)
                    callback?.onRespond(response)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logException(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }
}
