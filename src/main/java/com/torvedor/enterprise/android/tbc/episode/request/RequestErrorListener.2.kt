package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Volley error listener for an [ApiRequest].
 *
 * On a 401 response, if the request may trigger a session expiry, a login is cached and a retry
 * is given, an auto login is tried first and the request is retried on success.
 * Otherwise the error is reported to the callback.
 *
 */

class RequestErrorListener(private val apiRequest: ApiRequest, private val retry: (() -> Unit)?, private val context: Context, private val callback: VolleyNetworkUtil.Callback?) : Response.ErrorListener {

    /**
     * A null error matches neither branch, so the callback is never called.
     */
    override fun onErrorResponse(volleyError: VolleyError?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $volleyError")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        // Auto login is tried only when all four conditions hold. Any other error, including a 401
        // without a cached login or retry, is reported directly.
        if(volleyError?.networkResponse?.statusCode == 401
                && apiRequest.canTriggerSessionExpired
                && LoginManager.hasCachedLogin(context) && retry != null) {

            LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                override fun onAutoLoginSuccess() {
                    // The request is retried only after a successful auto login. A failed retry is
                    // handled by the retry's own listener.
                    retry.let { it.invoke() }
                }

                override fun onAutoLoginFailed(error: NetworkError2) {
                    // the original request error is reported, not the auto login error
                    reportError(volleyError!!)
                }
            })

        } else if (volleyError != null) {
            reportError(volleyError)
        }
    }

    private fun reportError(volleyError: VolleyError) {
        val canTriggerSessionExpired = apiRequest.canTriggerSessionExpired
        // Connection errors are checked first in the when below, so a timeout that carries a body
        // is still reported as a ConnectionError.
        val isConnectionError = volleyError is NetworkError || volleyError is TimeoutError
        val hasNetworkResponse = volleyError.networkResponse != null

        // a body containing one of the error response keys is a server error
        var isServerError = false
        val data = volleyError.networkResponse?.data
        if (data != null) {
            // Decoded with the platform default charset.
            val body = String(data)
            val keys = ErrorResponse.companion.errorFieldNames
            try {
                val jsonObject = JSONObject(body)
                for (key in keys) {
                    if (jsonObject.has(key)) {
                        isServerError = true
                        break
                    }
                }
            } catch (ex: JSONException) {
                VolleyNetworkUtil.networkLog.logThrowable(ex)
            }
        }

        // Precedence is connection error, then server error body, then HTTP status, then unknown.
        val requestError: NetworkError2 = when {
            isConnectionError -> NetworkError2.ConnectionError()
            isServerError -> {
                // isServerError is set only when data was non-null, so this check cannot fail.
                val errorData = checkNotNull(volleyError.networkResponse?.data) { "data should be present in $volleyError for TBCServerError" }
                val body = String(errorData)
                try {
                    val errorResponse = VolleyNetworkUtil.storyGson.fromJson(body, ErrorResponse::class.java)
                    NetworkError2.ServerError(errorResponse)
                } catch (ex: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(ex)
                    NetworkError2.UnknownError()
                }
            }
            hasNetworkResponse -> {
                val networkResponse = checkNotNull(volleyError.networkResponse) { "errorStatusCode should not be null for TBCSystemError" }
                NetworkError2.SystemError(networkResponse.statusCode)
            }
            else -> NetworkError2.UnknownError()
        }

        // A 401 counts as session expiry only for requests allowed to trigger it. Any other 401
        // goes to onFail.
        if(canTriggerSessionExpired && requestError.errorCode == 401){
            callback?.onSessionExpired(requestError)
        }else {
            callback?.onFail(requestError)
        }
    }
}
