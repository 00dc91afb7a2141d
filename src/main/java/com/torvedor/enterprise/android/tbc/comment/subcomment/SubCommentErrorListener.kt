/*
 * Turns a Volley error for an ApiRequest into a NetworkError2 outcome on the callback. A 401 can
 * first trigger an automatic login refresh, and the given retry action runs again if the refresh
 * succeeds. Otherwise, or when the refresh fails, the error is classified and sent to
 * onSessionExpired or onFail.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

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

class SubCommentErrorListener(
        private val request: ApiRequest,
        private val retry: (() -> Unit)?,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<*>?) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        //get error status code (if present) for this error response
        val errorStatusCode = error?.networkResponse?.statusCode

        // All four conditions must hold. With retry null, as SubCommentRequest passes it, a 401
        // goes straight to the classification branch below.
        if (errorStatusCode == 401 && request.canTriggerSessionExpired && LoginManager.hasCachedLogin(context) && retry != null) {
            LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                override fun onAutoLoginSuccess() {
                    retry.invoke()
                }

                override fun onAutoLoginFailed(failure: NetworkError2) {
                    // error is non-null here, because errorStatusCode could only be 401 if error
                    // existed.
                    val networkError = error!!.toNetworkError2()
                    // The rule is the same as in the branch below: session expiry is reported only
                    // when the request allows it and the classified error carries 401, and any
                    // other case goes to onFail.
                    if (request.canTriggerSessionExpired && networkError.errorCode == 401) {
                        callback?.onSessionExpired(networkError)
                    } else {
                        callback?.onFail(networkError)
                    }
                }

            })
        } else if (error != null) {
            // When error is null, neither branch runs and the callback receives nothing.
            val networkError = error.toNetworkError2()
            if (request.canTriggerSessionExpired && networkError.errorCode == 401) {
                callback?.onSessionExpired(networkError)
            } else {
                callback?.onFail(networkError)
            }
        }
    }

    // a body holding any of the server's error keys is a server error, a bare status code a system error
    private fun VolleyError.toNetworkError2(): NetworkError2 {
        val isConnectionError = this is NetworkError || this is TimeoutError
        val hasStatusCode = networkResponse != null
        var isServerError = false
        // The body is read only to look for the server's error keys. A body that is not a JSON
        // object is logged and leaves isServerError false.
        networkResponse?.data?.let { data ->
            val body = String(data, Charsets.UTF_8)
            val errorKeys = ErrorResponse.companion.errorFieldNames
            try {
                val json = JSONObject(body)
                isServerError = errorKeys.any { json.has(it) }
            } catch (e: JSONException) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
            }
        }
        // The order of checks decides the result. A connection or timeout error wins even when a
        // body exists, then a server error, then a bare status code. For example, a 500 whose body
        // has none of the error keys becomes SystemError(500).
        return when {
            isConnectionError -> NetworkError2.ConnectionError()
            isServerError -> {
                val data = checkNotNull(networkResponse?.data) { "data should be present in $this for TBCServerError" }
                val body = String(data, Charsets.UTF_8)
                // A body that has an error key but does not parse as ErrorResponse falls back to
                // UnknownError.
                try {
                    val errorResponse: ErrorResponse = VolleyNetworkUtil.storyGson.fromJson(body, ErrorResponse::class.java)
                    NetworkError2.ServerError(errorResponse)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    NetworkError2.UnknownError()
                }
            }
            hasStatusCode -> {
                val response = checkNotNull(networkResponse) { "errorStatusCode should not be null for TBCSystemError" }
                NetworkError2.SystemError(response.statusCode)
            }
            else -> NetworkError2.UnknownError()
        }
    }
}
