/*
 * Sends one ApiRequest through Volley and turns its outcome into callback calls. sendRequest first
 * swaps in a token header built from the token LoginManager holds at that moment. It then builds
 * an error listener that classifies Volley failures into NetworkError2, logs the request, and
 * enqueues a single uncached attempt whose success goes to ReaderVerifyResponseListener. Errors
 * end in onSessionExpired when the request may trigger it and the classified error code is 401,
 * and in onFail otherwise. Implementing () -> Unit lets the action be passed around and run as a
 * plain function.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import com.android.volley.NetworkError as VolleyNetworkError

/**
 * Set up request of main api and check token expired or not
 *
 * @property apiRequest [ApiRequest]
 * @property context context
 * @property callback request result callback
 */
class SendRequestAction(
    private val apiRequest: ApiRequest,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<ReaderVerifyResponse>?

) : () -> Unit{

    override fun invoke() {
        sendRequest()
    }


    fun sendRequest(){
        // The old token header is removed by tag before the new one is added. Sending the same
        // ApiRequest again therefore does not stack several token headers, and it uses the token
        // stored at the time of that send.
        apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        apiRequest.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
        // The queue may be null; that case is handled at the end, by logging only.
        val requestQueue = VolleyNetworkUtil.getRequestQueue(context)
        // this request is not retried after an auto login
        val retryAction: (() -> Unit)? = null
        //========onErrorResponse========
        val errorResponseListener = Response.ErrorListener { error: VolleyError? ->
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error)
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            // Checks run in order. Connection or timeout failures win regardless of the body.
            // Next, a body naming any known error field gives ServerError. Next, any status code
            // gives SystemError. Otherwise the result is UnknownError. For example, a 500 whose
            // body is plain text, or JSON without those fields, becomes SystemError(500).
            fun parseVolleyError(error: VolleyError): NetworkError2 {
                val dataContainsError = error.networkResponse?.data?.let { errorData ->
                    val parsingErrorKeys = ErrorResponse.companion.errorFieldNames
                    try {
                        // The body is decoded as UTF-8 and must be a JSON object. A non-JSON body
                        // or a top-level array throws JSONException, which is logged and counts as
                        // having no error fields.
                        val jsonObject = JSONObject(errorData.toString(Charsets.UTF_8))
                        parsingErrorKeys.any {
                            jsonObject.has(it)
                        }
                    } catch (e: JSONException) {
                        VolleyNetworkUtil.networkLog.logThrowable(e)
                        false
                    }
                } ?: false

                val errorStatusCode = error.networkResponse?.statusCode


                return when {
                    error is VolleyNetworkError || error is TimeoutError -> NetworkError2.ConnectionError()
                    dataContainsError -> {
                        val errorString = error.networkResponse?.data?.toString(Charsets.UTF_8)
                            ?: throw IllegalStateException("data should be present in $error for TBCServerError")

                        try {
                            // Even with matching field names, a body that errorGson cannot map to
                            // ErrorResponse falls back to UnknownError.
                            val errorResponse = VolleyNetworkUtil.errorGson.fromJson(
                                errorString,
                                ErrorResponse::class.java
                            )
                            NetworkError2.ServerError(errorResponse)
                        } catch (e: Exception) {
                            VolleyNetworkUtil.networkLog.logThrowable(e)
                            NetworkError2.UnknownError()
                        }
                    }

                    errorStatusCode != null -> {
                        NetworkError2.SystemError(error.networkResponse?.statusCode ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError"))
                    }

                    else -> {
                        NetworkError2.UnknownError()
                    }
                }
            }

            val statusCode = error?.networkResponse?.statusCode

            if (statusCode == 401 && apiRequest.canTriggerSessionExpired && LoginManager.hasCachedLogin(context) && retryAction != null) {
                LoginManager.autoLoginWithRefresh(
                    context,
                    object : LoginManager.AutoLoginCallback {
                        override fun onAutoLoginSuccess() {
                            retryAction?.invoke()
                        }

                        override fun onAutoLoginFailed(autoLoginError: NetworkError2) {
                            // the error of the original request is reported
                            val errorTmp:NetworkError2 = parseVolleyError(error!!)

                            when {
//                                    is to check is session expired.
                                apiRequest.canTriggerSessionExpired && errorTmp.errorCode == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                    callback?.onSessionExpired(errorTmp)
                                }
                                // fail
                                else -> {
                                    callback?.onFail(errorTmp)

                                }
                            }
                        }
                    },
                )
            } else if (error != null) {
                // This is only reached for a non-null error; a null VolleyError produces no
                // callback at all.
                val errorTmp:NetworkError2 = parseVolleyError(error)

                // With canTriggerSessionExpired false, even a 401 goes to onFail. With it true,
                // only an error whose errorCode is 401 goes to onSessionExpired.
                when {
//                                    is to check is session expired.
                    apiRequest.canTriggerSessionExpired && errorTmp.errorCode == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        callback?.onSessionExpired(errorTmp)
                    }
                    // fail
                    else -> {
                        callback?.onFail(errorTmp)

                    }
                }
            }
        }
        //========onErrorResponse========

        if (null != requestQueue) {
            // Only header names are logged. The body appears twice: once as the byte array's
            // default string and once as UTF-8 text.
            VolleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> " + apiRequest.url)
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName())
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil param >>> " + apiRequest.urlParamsForGet)
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil header >>> " + apiRequest.getHeaders()?.keys)
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray())
            apiRequest.getRequestBodyByteArray()?.let{ 
                VolleyNetworkUtil.networkLog.info(it.toString(Charsets.UTF_8) + "\n\n")
            }
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule())
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag())
            VolleyNetworkUtil.networkLog.info("==================================End Request==================================\n\n")

            // A successful response goes to a ReaderVerifyResponseListener wrapping the same
            // callback, and failures go to the listener built above.
            val volleyRequest = TBCBaseVolleyRequest(
                apiRequest,
                ReaderVerifyResponseListener(callback),
                errorResponseListener
            )

            // Zero retries and zero backoff: one attempt, with apiRequest.timeout as its
            // timeout in milliseconds.
            volleyRequest.setRetryPolicy(DefaultRetryPolicy(apiRequest.timeout, 0, 0f))
            // With caching off, Volley neither serves this request from its cache nor stores the
            // response, so each send reaches the server.
            volleyRequest.setShouldCache(false)

            // Pending requests that share this request's tag are cancelled before it is queued, so
            // an earlier send with the same tag does not deliver after this one.
            VolleyNetworkUtil.cancelAll(context, volleyRequest.tag.toString())
            VolleyNetworkUtil.prepareRequest(apiRequest, false)
            requestQueue.add(volleyRequest)
        } else {
            // Without a queue nothing is sent, and the callback receives neither a response nor an
            // error.
            VolleyNetworkUtil.networkLog.info("requestQueue is null")
        }
    }

}
