package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

object LoginManager {

    class ProfileResponseListener2(private val callback: VolleyNetworkUtil.Callback?) : Response.Listener<String> {

        override fun onResponse(response: String?) {
            VolleyNetworkUtil.networkLog.log("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.log("==================================End Response==================================")

            // A null body triggers no callback at all, neither onRespond nor onFail.
            if (response != null) {
                try {
                    val obj = VolleyNetworkUtil.storyGson.fromJson<ProfileInfo>(response, object : TypeToken<ProfileInfo>() {}.type)
                    callback?.onRespond(obj)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logError(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }

        }
    }

    class ObjectResponseListener(private val callback: VolleyNetworkUtil.Callback?) : Response.Listener<String> {

        override fun onResponse(response: String?) {

            VolleyNetworkUtil.networkLog.log("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.log("==================================End Response==================================")

            if (response != null) {
                try {
                    // No model type is applied here; the callback receives whatever structure
                    // storyGson builds for Any.
                    val obj = VolleyNetworkUtil.storyGson.fromJson<Any>(response, object : TypeToken<Any>() {}.type)
                    callback?.onRespond(obj)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logError(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    // 使用subclass 实现RequestSender3, 自动登入后header的token要用获取的token, 不能用原本未更新的
    class RequestSender3(private val request: ApiRequest, private val context: Context, private val callback: VolleyNetworkUtil.Callback?) : () -> Unit {

        /**
         * Being a () -> Unit, a sender can be stored and invoked again later; each call builds and
         * queues a fresh Volley request.
         */
        override operator fun invoke() = sendRequest()

        private fun sendRequest() {
            // The passed ApiRequest is changed in place, so finalRequest is the same object.
            // Removing the interceptor by tag before adding it means a repeated invoke replaces
            // the token header instead of stacking a second one.
            val finalRequest = request.apply {
                removeHeaderInterceptorByTag("TokenHeaderInterceptor")
                // getToken is read on every send, not when this object is built, so a resend picks
                // up whatever token is current.
                addHeaderInterceptor(TokenHeaderInterceptor(token = getToken(context)))
            }

            val nullableRequestQueue = VolleyNetworkUtil.getRequestQueue(context)

            if (nullableRequestQueue != null) {
                VolleyNetworkUtil.networkLog.log("==================================Start Request==================================\n\n")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil url >>> ${finalRequest.url}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil Method >>> ${finalRequest.requestMethod}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil param >>> ${finalRequest.urlParamsForGet}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil header >>> ${finalRequest.headers}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil body >>> ${finalRequest.requestBodyByteArray}")
                // Kotlin's String(ByteArray) decodes as UTF-8, so this line logs the readable body
                // after the array reference logged above.
                finalRequest.requestBodyByteArray?.let { byteArray ->
                    VolleyNetworkUtil.networkLog.log("${String(byteArray)}\n\n")
                }
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil apiModule >>> ${finalRequest.apiModule}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil requestTag >>> ${finalRequest.getRequestTag()}")
                VolleyNetworkUtil.networkLog.log("==================================End Request==================================\n\n")

                // used for autoLogin retry
                val retryFunction: (() -> Unit)? = null

                val tbcRequest = TBCBaseVolleyRequest(finalRequest, response(finalRequest, callback), object : Response.ErrorListener {

                            override fun onErrorResponse(error: VolleyError?) {
                                VolleyNetworkUtil.networkLog.log("==================================Start Response==================================\n\n")
                                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                                VolleyNetworkUtil.networkLog.log("==================================End Response==================================")

                                // networkResponse is null when no HTTP reply arrived, such as on a
                                // timeout, so statusCode is null there.
                                val statusCode = error?.networkResponse?.statusCode

                                if (statusCode == 401 && finalRequest.canTriggerSessionExpired && hasCachedLogin(context) && retryFunction != null)
                                    autoLoginWithRefresh(context, object : AutoLoginCallback {
                                        override fun onAutoLoginSuccess() {
                                            retryFunction.invoke()
                                        }

                                        override fun onAutoLoginFailed(e: NetworkError2) {
                                            val networkError = convertVolleyError(error!!, finalRequest, callback)
                                            if (finalRequest.canTriggerSessionExpired && networkError.isSessionExpired()) {
                                                callback?.onSessionExpired(networkError)
                                            } else {
                                                callback?.onFail(networkError)
                                            }
                                        }
                                    })
                                else {

                                    // If Volley passes a null error, neither callback fires.
                                    if (error != null) {
                                        val networkError = convertVolleyError(error, finalRequest, callback)
                                        // A session-expired error reaches onSessionExpired only if
                                        // the request opts in with canTriggerSessionExpired.
                                        // Otherwise the same error goes to onFail.
                                        if (finalRequest.canTriggerSessionExpired && networkError.isSessionExpired()) {
                                            callback?.onSessionExpired(networkError)
                                        } else {
                                            callback?.onFail(networkError)
                                        }
                                    }
                                }
                            }
                        }
                )
                // A retry count of 0 and a backoff multiplier of 0f give exactly one attempt,
                // which fails after request.timeout milliseconds.
                val retry = DefaultRetryPolicy(finalRequest.timeout, 0, 0f)
                tbcRequest.apply {
                    setRetryPolicy(retry)
                    // With caching off, every send goes to the network and is never answered from
                    // Volley's cache.
                    setShouldCache(false)
                    VolleyNetworkUtil.run {
                        // Any request already queued under this tag is cancelled first, so only
                        // the newest request with that tag delivers callbacks.
                        cancelAll(context, tbcRequest.tag.toString())
                        prepareRequest(finalRequest, false)
                    }
                }

                // The request is queued last, after its retry policy, cache flag and cancellation
                // are set.
                nullableRequestQueue.add(tbcRequest)
            } else {
                VolleyNetworkUtil.networkLog.log("requestQueue is null")
            }
        }
    }

    /**
     * This follows the same send path as RequestSender3. It parses the reply through
     * ObjectResponseListener, and it changes the token interceptor of the request that was passed
     * in.
     */
    fun retryGetObject(callback: VolleyNetworkUtil.Callback?, request: ApiRequest, context: Context?) {
        if (context != null && request != null) {
            val requestQueue = VolleyNetworkUtil.getRequestQueue(context)
            if (requestQueue == null) {
                VolleyNetworkUtil.networkLog.log("requestQueue is null")
            } else {
                request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
                request.addHeaderInterceptor(TokenHeaderInterceptor(token = getToken(context)))
                VolleyNetworkUtil.networkLog.log("==================================Start Request==================================\n\n")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil url >>> ${request.url}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil Method >>> ${request.requestMethod}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil header >>> ${request.headers}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil body >>> ${request.requestBodyByteArray}")
                request.requestBodyByteArray?.let { byteArray ->
                    VolleyNetworkUtil.networkLog.log("${String(byteArray)}\n\n")
                }
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil apiModule >>> ${request.apiModule}")
                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
                VolleyNetworkUtil.networkLog.log("==================================End Request==================================\n\n")

                val volleyRequest = TBCBaseVolleyRequest(
                        request,
                        ObjectResponseListener(callback),  // 使用subclass,
                        object : Response.ErrorListener {

                            override fun onErrorResponse(error: VolleyError?) {

                                VolleyNetworkUtil.networkLog.log("==================================Start Response==================================\n\n")
                                VolleyNetworkUtil.networkLog.log("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                                VolleyNetworkUtil.networkLog.log("==================================End Response==================================")

                                if (error != null) {
                                    val networkError = convertVolleyError(error, request, callback)
                                    // As in RequestSender3, onSessionExpired is used only when the
                                    // request allows it; every other error goes to onFail.
                                    if (request.canTriggerSessionExpired && networkError.isSessionExpired()) {
                                        callback?.onSessionExpired(networkError)
                                    } else {
                                        callback?.onFail(networkError)
                                    }
                                }
                            }
                        }
                )

                val retryPolicy = DefaultRetryPolicy(request.timeout, 0, 0f)

                volleyRequest.apply {
                    setRetryPolicy(retryPolicy)
                    setShouldCache(false)
                    VolleyNetworkUtil.run {
                        cancelAll(context, volleyRequest.tag.toString())
                        prepareRequest(request, false)
                    }
                }

                requestQueue.add(volleyRequest)
            }

        } else {
            // When context is null, only this log line is written; the callback is never told.
            VolleyNetworkUtil.networkLog.log("context is $context\n" + "request is $request")
        }

    }


}
