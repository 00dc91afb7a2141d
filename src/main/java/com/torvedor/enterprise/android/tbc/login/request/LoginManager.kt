package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError as VolleyNetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

import org.json.JSONException
import org.json.JSONObject

object LoginManager {

    /**
     * Being a () -> Unit, an instance can be invoked directly to send. Each invocation builds and
     * queues a new Volley request.
     */
    class RequestSender(
        private val request: ApiRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback?
    ) : () -> Unit {
        override fun invoke() {
            sendRequest()
        }

        fun sendRequest() {
            // Add header interceptor
            request.run {
                // Removing by tag before adding keeps repeated sends of the same ApiRequest to one
                // token header, read fresh from the context each time.
                removeHeaderInterceptorByTag("TokenHeaderInterceptor")
                addHeaderInterceptor(TokenHeaderInterceptor(getToken(context)))
            }

            // Action to run again after a new login on a 401 response; this request has none
            val retry: (() -> Unit)? = null

            // Send request
            VolleyNetworkUtil.instance.run {
                // With no queue the request is dropped and the callback gets neither onRespond nor
                // onFail.
                val requestQueue = getRequestQueue(context)
                if (requestQueue == null) {
                    networkLog.debug("requestQueue is null")
                    return
                }

                // For log
                networkLog.debug("==================================Start Request==================================\n\n")
                networkLog.debug("VolleyNetworkUtil url >>> " + request.url)
                networkLog.debug("VolleyNetworkUtil Method >>> " + request.requestMethod)
                networkLog.debug("VolleyNetworkUtil param >>> " + request.urlParamsForGet)
                networkLog.debug("VolleyNetworkUtil header >>> " + request.headers)
                // This logs the byte array reference. The readable body is logged just below.
                networkLog.debug("VolleyNetworkUtil body >>> " + request.requestBodyByteArray)
                request.requestBodyByteArray?.run {
                    // Decoded with the platform default charset, for logging only.
                    val body = String(this)
                    networkLog.debug(body + "\n\n")
                }
                networkLog.debug("VolleyNetworkUtil apiModule >>> " + request.apiModule)
                networkLog.debug("VolleyNetworkUtil requestTag >>> " + request.requestTag)
                networkLog.debug("==================================End Request==================================\n\n")

                val baseRequest = TBCBaseVolleyRequest(request,
                    Response.Listener { json ->
                        // For log
                        networkLog.debug("==================================Start Response==================================\n\n")
                        networkLog.debug("VolleyNetworkUtil json >>> " + json)
                        networkLog.debug("==================================End Response==================================")

                        // A null body calls neither onRespond nor onFail.
                        json?.let {
                            try {
                                // Any parse failure, not just JSON syntax, is logged and reported
                                // as UnknownError.
                                val resultData = storyGson.fromJson<ProfileInfo>(json, object :
                                    TypeToken<ProfileInfo>() {}.type)
                                callback?.onRespond(resultData)
                            } catch (e: Exception) {
                                networkLog.error(e)
                                callback?.onFail(NetworkError.UnknownError())
                            }
                        }
                    }, Response.ErrorListener { error ->
                    // For log
                    networkLog.debug("==================================Start Response==================================\n\n")
                    networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error)
                    networkLog.debug("==================================End Response==================================")

                    if (error?.networkResponse?.statusCode == 401 && request.canTriggerSessionExpired
                        && hasCachedLogin(context) && retry != null) {
                        autoLoginWithRefresh(context, object : AutoLoginCallback {
                            override fun onAutoLoginSuccess() {
                                retry.invoke() // retry request
                            }

                            override fun onAutoLoginFailed(networkError: NetworkError) {
                                val hasErrorFieldInBody = run {
                                    var hasErrorFieldInBody = false
                                    error?.networkResponse?.data?.let { data ->
                                        val body = String(data)
                                        val fieldNames = ErrorResponse.getErrorCodeFieldNames()
                                        try {
                                            val jsonObject = JSONObject(body)
                                            for (field in fieldNames) {
                                                if (jsonObject.has(field)) {
                                                    hasErrorFieldInBody = true
                                                    break
                                                }
                                            }
                                        } catch (e: JSONException) {
                                            networkLog.error(e)
                                        }
                                    }
                                    hasErrorFieldInBody
                                }
                                var parsedError: NetworkError =
                                    if (error is VolleyNetworkError || error is TimeoutError) {
                                        NetworkError.ConnectionError()
                                    } else if (hasErrorFieldInBody) {
                                        val body = String(checkNotNull(error?.networkResponse?.data) {
                                            "data should be present in $error for TBCServerError"
                                        })
                                        try {
                                            val errorResponse = errorGson.fromJson<ErrorResponse>(body,
                                                ErrorResponse::class.java)
                                            NetworkError.ServerError(errorResponse)
                                        } catch (e: Exception) {
                                            networkLog.error(e)
                                            NetworkError.UnknownError()
                                        }
                                    } else if (error?.networkResponse != null) {
                                        NetworkError.SystemError(checkNotNull(error.networkResponse) {
                                            "errorStatusCode should not be null for TBCSystemError"
                                        }.statusCode)
                                    } else {
                                        NetworkError.UnknownError()
                                    }
                                if (request.canTriggerSessionExpired
                                    && parsedError.errorCode == 401) {
                                    callback?.onSessionExpired(parsedError)
                                } else {
                                    callback?.onFail(parsedError)
                                }
                            }
                        })

                    } else {
                        error?.run {
                            // True only when the body parses as a JSON object holding at least one
                            // of the error-code field names. A non-JSON body is logged and counts
                            // as false.
                            val hasErrorFieldInBody = run {
                                var hasErrorFieldInBody = false
                                networkResponse?.data?.let { data ->
                                    val body = String(data)
                                    val fieldNames = ErrorResponse.getErrorCodeFieldNames()
                                    try {
                                        val jsonObject = JSONObject(body)
                                        for (field in fieldNames) {
                                            if (jsonObject.has(field)) {
                                                hasErrorFieldInBody = true
                                                break
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        networkLog.error(e)
                                    }
                                }
                                hasErrorFieldInBody
                            }
                            // Order matters. A network or timeout error is a ConnectionError even
                            // if a body is present, then a JSON body with an error-code field
                            // gives ServerError, then any other response gives SystemError with
                            // its status code, and no response at all gives UnknownError.
                            var parsedError: NetworkError =
                                if (error is VolleyNetworkError || error is TimeoutError) {
                                    NetworkError.ConnectionError()
                                } else if (hasErrorFieldInBody) {
                                    // This cannot throw, because hasErrorFieldInBody is true only
                                    // when networkResponse.data was present.
                                    val body = String(checkNotNull(networkResponse?.data) {
                                        "data should be present in $error for TBCServerError"
                                    })
                                    // A body that has an error field but does not map to
                                    // ErrorResponse falls back to UnknownError, so the callback
                                    // still hears of the failure.
                                    try {
                                        val errorResponse = errorGson.fromJson<ErrorResponse>(body,
                                            ErrorResponse::class.java)
                                        NetworkError.ServerError(errorResponse)
                                    } catch (e: Exception) {
                                        networkLog.error(e)
                                        NetworkError.UnknownError()
                                    }
                                } else if (networkResponse != null) {
                                    NetworkError.SystemError(checkNotNull(networkResponse) {
                                        "errorStatusCode should not be null for TBCSystemError"
                                    }.statusCode)
                                } else {
                                    NetworkError.UnknownError()
                                }
                            // A 401 is reported as session expiry only for requests that allow it.
                            // Every other error goes to onFail.
                            if (request.canTriggerSessionExpired
                                && parsedError.errorCode == 401) {
                                callback?.onSessionExpired(parsedError)
                            } else {
                                callback?.onFail(parsedError)
                            }
                        }
                    }
                })
                // Volley's arguments here are timeout in milliseconds, 0 retries and 0 backoff, so
                // the request gets one attempt of request.timeout ms.
                baseRequest.setRetryPolicy(DefaultRetryPolicy(
                    request.timeout,
                    0,
                    0f
                ))
                // Skips Volley's response cache, so every send goes to the network.
                baseRequest.setShouldCache(false)

                // This runs before add, so it drops earlier queued requests with the same tag but
                // never this one.
                cancelAll(context, baseRequest.tag.toString())

                prepareRequest(request, false)

                requestQueue.add(baseRequest)
            }
        }
    }

    /**
     * Parses a successful body into CommentAPIData. Parse failures become UnknownError, and a null
     * body calls no callback.
     */
    class CommentResponseListener(val callback: VolleyNetworkUtil.Callback?) : Response.Listener<String> {
        override fun onResponse(json: String?) {
            VolleyNetworkUtil.instance.run {

                // For log
                networkLog.debug("==================================Start Response==================================\n\n")
                networkLog.debug("VolleyNetworkUtil json >>> " + json)
                networkLog.debug("==================================End Response==================================")

                json?.let {
                    try {
                        val comment = storyGson.fromJson<CommentAPIData>(json, object :
                            TypeToken<CommentAPIData>() {}.type)
                        callback?.onRespond(comment)
                    } catch (e: Exception) {
                        networkLog.error(e)
                        callback?.onFail(NetworkError.UnknownError())
                    }
                }
            }
        }
    }

}
