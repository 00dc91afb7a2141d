/*
 * Swaps the token header on an existing ApiRequest for one built from the current LoginManager
 * token, logs the request, wraps it in a TBCBaseVolleyRequest and adds it to the shared Volley
 * queue. On success the body is parsed into a JsonObject for the callback. On error, handling goes
 * to SessionErrorListener. The header swap comes before the request is wrapped and enqueued.
 * Earlier requests with the same tag are cancelled before the new one is added.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.google.gson.JsonObject
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.networkLog

/**
 * Re-issues a request with the current token in its header.
 * A failure of the re-issued request does not trigger another token refresh.
 */
class TokenRetryRequest(
    private val apiRequest: ApiRequest,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<JsonObject>?
) {

    fun sendRequest() {
        // Removing the previous interceptor by its tag before adding the new one keeps an older
        // token header from staying on the request beside the current one.
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        apiRequest.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

        val requestQueue = VolleyNetworkUtil.getRequestQueue(context)
        // Without a queue the method returns after logging, and the callback is never called, so
        // the caller gets neither onRespond nor onFail.
        if (requestQueue == null) {
            networkLog.info("requestQueue is null")
            return
        }

        networkLog.info("==================================Start Request==================================\n\n")
        networkLog.info("VolleyNetworkUtil url >>> ${apiRequest.url}")
        networkLog.info("VolleyNetworkUtil Method >>> ${apiRequest.getRequestMethodName()}")
        networkLog.info("VolleyNetworkUtil param >>> ${apiRequest.urlParamsForGet}")
        networkLog.info("VolleyNetworkUtil header >>> ${apiRequest.getHeaders()}")
        networkLog.info("VolleyNetworkUtil body >>> ${apiRequest.getRequestBodyByteArray()}")
        // The previous log prints only the array object, so the body is also decoded here as UTF-8
        // text.
        apiRequest.getRequestBodyByteArray()?.let { networkLog.info("${String(it)}\n\n") }
        networkLog.info("VolleyNetworkUtil apiModule >>> ${apiRequest.getAPIModule()}")
        networkLog.info("VolleyNetworkUtil requestTag >>> ${apiRequest.getRequestTag()}")
        networkLog.info("==================================End Request==================================\n\n")

        val request = TBCBaseVolleyRequest(apiRequest,
            Response.Listener { json ->
                networkLog.info("==================================Start Response==================================\n\n")
                networkLog.info("VolleyNetworkUtil json >>> $json")
                networkLog.info("==================================End Response==================================")
                try {
                    // A body that is not a JSON object, or an exception thrown by onRespond
                    // itself, ends in onFail with UnknownError.
                    callback?.onRespond(VolleyNetworkUtil.storyGson.fromJson(json, JsonObject::class.java))
                } catch (e: Exception) {
                    networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            },
            Response.ErrorListener { error ->
                networkLog.info("==================================Start Response==================================\n\n")
                networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                networkLog.info("==================================End Response==================================")

                // No retry is passed, so a 401 here is not refreshed again
                SessionErrorListener(apiRequest, null, context, callback).onErrorResponse(error)
            }
        )
        // Zero retries and a zero backoff multiplier make Volley try once with apiRequest.timeout
        // milliseconds. For example, a timeout of 15000 gives one 15-second attempt and no resend.
        request.retryPolicy = DefaultRetryPolicy(
            apiRequest.timeout,
            0,
            0f
        )
        // Disables Volley's cache, so this request neither stores its response in the cache nor is
        // answered from it.
        request.setShouldCache(false)
        // Cancelling by tag has to happen before add, otherwise it would also cancel this request.
        // Any older request still queued under the same tag is dropped, so it cannot deliver a
        // second result.
        VolleyNetworkUtil.cancelAll(context, request.tag.toString())
        VolleyNetworkUtil.prepareRequest(apiRequest, false)
        // Enqueued only after the retry policy and cache flag are set.
        requestQueue.add(request)
    }
}
