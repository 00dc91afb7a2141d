/*
 * Maps a failed Volley request to a callback result. On a 401, it first tries a refresh-token
 * login and reruns the stored action if that succeeds; this happens only when the request allows
 * session expiry, a cached login exists and an action is present. Otherwise, or when that login
 * fails, handleResult converts the error to a NetworkError2 and picks onSessionExpired or onFail.
 */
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
 * sessionExpiredAction is the work repeated after a successful auto-login; passing null turns the
 * auto-login path off.
 */
class RequestErrorListener(
    private val apiRequest: ApiRequest,
    private val sessionExpiredAction: (() -> Unit)?,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<*>?
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError?) {
        val networkLog = VolleyNetworkUtil.networkLog

        networkLog.info("==================================Start Response==================================\n\n")
        networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
        networkLog.info("==================================End Response==================================")

        // A null error is only logged and produces no callback.
        if (error != null) {
            //If Error is SessionExpired, try to automatically log in with refresh token.
            if (error.networkResponse?.statusCode == 401
                && apiRequest.canTriggerSessionExpired
                && LoginManager.hasCachedLogin(context)
                && sessionExpiredAction != null
            ) {
                LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                    override fun onAutoLoginSuccess() {
                        // On success the callback is not called from here; only the rerun action
                        // runs.
                        sessionExpiredAction.invoke()
                    }

                    override fun onAutoLoginFailed(networkError: NetworkError2) {
                        // Falls back to the original Volley error, so the result is built from the
                        // first request's response, not from the login failure.
                        handleResult(error)
                    }
                })
            } else {
                handleResult(error)
            }
        }
    }

    fun handleResult(error: VolleyError) {
        val networkError = error.toNetworkError()
        // Only requests that allow session expiry turn a 401 into onSessionExpired; on other
        // requests a 401 goes to onFail.
        if (apiRequest.canTriggerSessionExpired && networkError.errorCode == 401) {
            callback?.onSessionExpired(networkError)
        } else {
            callback?.onFail(networkError)
        }
    }

    private fun VolleyError.toNetworkError(): NetworkError2 {
        // Volley's NoConnectionError subclasses NetworkError, so it is counted here too.
        val hasNetworkError = this is NetworkError || this is TimeoutError
        val hasNetworkResponse = networkResponse != null
        // A missing body or one that fails to parse as JSON leaves this false, which sends the
        // error on to the status-code or unknown branch.
        val hasErrorKeys = networkResponse?.data?.let { errorJsonByteArray ->
            val errorJsonString = String(errorJsonByteArray)
            val errorFieldNames = ErrorResponse.companion.errorFieldNames
            try {
                val jsonObject = JSONObject(errorJsonString)
                // Any single field from ErrorResponse.companion.errorFieldNames is enough to treat the body
                // as a server error.
                errorFieldNames.any { jsonObject.has(it) }
            } catch (e: JSONException) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
                false
            }
        } ?: false
        // Order matters: a timeout that still carries a response becomes ConnectionError, and a
        // 500 whose JSON body has none of the listed fields becomes SystemError(500), not
        // ServerError.
        return when {
            hasNetworkError -> {
                NetworkError2.ConnectionError()
            }
            hasErrorKeys -> {
                // hasErrorKeys is true only when data was non-null, so this check holds in this
                // branch.
                val errorJsonString = String(
                    checkNotNull(networkResponse?.data) { "data should be present in $this for TBCServerError" }
                )
                try {
                    val errorResponse = VolleyNetworkUtil.errorGson.fromJson(errorJsonString, ErrorResponse::class.java)
                    NetworkError2.ServerError(errorResponse)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    // The body had a known field but did not fit ErrorResponse under errorGson, so
                    // the result is UnknownError, not SystemError.
                    NetworkError2.UnknownError()
                }
            }
            hasNetworkResponse -> {
                val errorStatusCode = checkNotNull(networkResponse?.statusCode) { "errorStatusCode should not be null for TBCSystemError" }
                NetworkError2.SystemError(errorStatusCode)
            }
            else -> {
                NetworkError2.UnknownError()
            }
        }
    }

}
