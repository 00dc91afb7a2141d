/*
 * Turns a failed Volley comment request into a NetworkError2 and delivers it to the callback,
 * first trying a token refresh on some 401 responses. onErrorResponse logs the error and, when the
 * refresh conditions hold, calls LoginManager.autoLoginWithRefresh and reruns the retry lambda on
 * success. In every other case, including a failed refresh, handleRequestFailure classifies the
 * error as a connection, server, system or unknown error. A classified error with errorCode 401 on
 * a request that may trigger session expiry goes to onSessionExpired, and everything else goes to
 * onFail.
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

/**
 * Handling errors and decide what kind of NetworkError to be delivered to the UI controller
 */
internal class CommentErrorListener(
        private val request: ApiRequest,
        private val retry: (() -> Unit)?,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<*>?) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")

        // All four conditions must hold; a listener built with a null retry, as SendCommentRequest
        // builds it, never attempts the refresh and classifies the 401 directly.
        if (error?.networkResponse?.statusCode == 401 &&
                request.canTriggerSessionExpired &&
                LoginManager.hasCachedLogin(context) &&
                retry != null) {
            LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                override fun onAutoLoginSuccess() {
                    retry?.invoke()
                }

                override fun onAutoLoginFailed(e: NetworkError2) {
                    // On refresh failure the original Volley error is classified, not the refresh
                    // error e, so the callback sees the first request's failure.
                    error.handleRequestFailure(request, callback)
                }
            })
        } else if (error != null) {
            error.handleRequestFailure(request, callback)
        }
    }

    private fun VolleyError.handleRequestFailure(request: ApiRequest, callback: VolleyNetworkUtil.Callback<*>?) {
        val canTriggerSessionExpired = request.canTriggerSessionExpired
        val isConnectionError = this is NetworkError || this is TimeoutError
        val hasNetworkResponse = networkResponse != null

        // The body counts as a server error when it contains any of the known error keys
        var isServerError = false
        // A body that is not a JSON object throws JSONException, which is only logged, so
        // isServerError stays false and the error falls through to the status-code branches.
        networkResponse?.data?.let { data ->
            val json = String(data)
            val errorKeys = ErrorResponse.companion.errorFieldNames
            try {
                val jsonObject = JSONObject(json)
                isServerError = errorKeys.any { jsonObject.has(it) }
            } catch (e: JSONException) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
            }
        }

        // Branch order decides the type: a timeout counts as ConnectionError even with a body, and
        // a 500 whose JSON has none of the error keys becomes SystemError(500).
        val networkError: NetworkError2 = when {
            isConnectionError -> NetworkError2.ConnectionError()
            isServerError -> {
                // isServerError is only set inside the non-null data block, so this check holds
                // whenever this branch is reached.
                val data = checkNotNull(networkResponse?.data) { "data should be present in $this for TBCServerError" }
                try {
                    val errorResponse = VolleyNetworkUtil.storyGson.fromJson(String(data), ErrorResponse::class.java)
                    NetworkError2.ServerError(errorResponse)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    NetworkError2.UnknownError()
                }
            }
            hasNetworkResponse -> {
                val response = checkNotNull(networkResponse) { "errorStatusCode should not be null for TBCSystemError" }
                NetworkError2.SystemError(response.statusCode)
            }
            else -> NetworkError2.UnknownError()
        }

        if (canTriggerSessionExpired && networkError.errorCode == 401) {
            callback?.onSessionExpired(networkError)
            return
        }
        callback?.onFail(networkError)
    }

}
