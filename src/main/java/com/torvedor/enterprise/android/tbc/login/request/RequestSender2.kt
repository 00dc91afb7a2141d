/*
 * Builds and queues one Volley request from an ApiRequest, attaches the current login token, and
 * logs the request with its headers and body left out. It also cancels any pending request with
 * the same tag. Because it is itself a () -> Unit, invoking it sends the request again, which
 * matches the retry parameter RequestErrorListener takes.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class RequestSender2(private val apiRequest: ApiRequest,
                     private val context: Context,
                     private val callback: VolleyNetworkUtil.Callback<Any?>?) : (() -> Unit){

    override operator fun invoke(){
        sendRequest()
    }

    fun sendRequest(){

        //add token header interceptor to apiRequest
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        // Dropping the previous token interceptor first keeps repeated sends from stacking token
        // headers, and each send uses the token stored at that moment.
        apiRequest.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

        val requestQueue: RequestQueue? = VolleyNetworkUtil.getRequestQueue(context)
        // Without a queue the request is not sent and the callback is never told.
        if (requestQueue == null) {
            VolleyNetworkUtil.networkLog.info("requestQueue is null")
            return
        }

        /* Request */
        VolleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")

        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> ${apiRequest.url}")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${apiRequest.getRequestMethodName()}")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil param >>> ${apiRequest.urlParamsForGet}")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil header >>> (omitted)")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil body >>> (omitted)")
        apiRequest.getRequestBodyByteArray()?.let { VolleyNetworkUtil.networkLog.info("${it.size} bytes\n\n") }
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${apiRequest.getAPIModule()}")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${apiRequest.getRequestTag()}")

        VolleyNetworkUtil.networkLog.info("==================================End Request==================================\n\n")


        // RequestErrorListener gets null as retry, so a 401 here never triggers a token refresh
        // and resend; every error goes to SessionErrorListener.
        val tbcBaseRequest = TBCBaseVolleyRequest(apiRequest,
                ObjectResponseListener(callback),
                RequestErrorListener(apiRequest, null , context, callback))

        // Volley waits apiRequest.timeout milliseconds and makes zero retries, so a timeout fails
        // after a single attempt.
        tbcBaseRequest.setRetryPolicy(DefaultRetryPolicy(apiRequest.timeout, 0, 0f))
        tbcBaseRequest.setShouldCache(false)

        //cancel the requests with the same tag
        VolleyNetworkUtil.cancelAll(context, tbcBaseRequest.tag.toString())

        apiRequest.let { VolleyNetworkUtil.prepareRequest(it, false) }
        // Queued only after same-tag requests were cancelled above, so this request escapes that
        // cancel while earlier ones no longer deliver.
        requestQueue.add(tbcBaseRequest)
    }
}
