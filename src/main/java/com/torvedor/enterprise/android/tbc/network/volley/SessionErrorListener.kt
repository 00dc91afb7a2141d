/*
 * Handles Volley failures of ApiRequests and, for an expired session, first tries a silent
 * re-login before reporting. Five conditions must all hold before
 * LoginManager.autoLoginWithRefresh runs: a non-null error, HTTP status 401, the request's opt-in
 * flag, a cached login for the context, and a non-null retry. If the login succeeds, retry is
 * called and this listener reports nothing. If it fails, the original Volley error is mapped and
 * reported. Every other non-null error takes the plain path, which uses the same mapping and the
 * same choice between onSessionExpired and onFail.
 */
package com.torvedor.enterprise.android.tbc.network.volley;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * context is used for the cached-login check and the re-login. A null retry turns the re-login
 * path off, so a 401 is simply mapped and reported.
 */
class SessionErrorListener(
    val request: ApiRequest,
    val retry: (() -> Unit)?,
    val context: Context,
    val callback: VolleyNetworkUtil.Callback<*>?
) : Response.ErrorListener {

  override fun onErrorResponse(error: VolleyError?) {
    VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
    VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
    VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
    // Only the status code and flags are checked here, not the body. A 401 with no cached login
    // skips re-login and goes to the else branch, where the mapped errorCode decides the callback.
    if (error != null && error.networkResponse?.statusCode == 401 && request.canTriggerSessionExpired && LoginManager.hasCachedLogin(context) && retry != null) {
      // Try to log in again and retry the request before reporting the error
      LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
        override fun onAutoLoginSuccess() {
          // After a successful re-login, the original error is dropped. The outcome now depends
          // entirely on what retry does, and this listener never calls the callback in this path.
          retry()
        }

        // The reported error is built from the original Volley error captured by this closure, so
        // the caller sees the 401 response rather than the login outcome.
        override fun onAutoLoginFailed(networkError: NetworkError2) {
          // This is true only when the original 401 body parses as a JSON object containing at
          // least one of ErrorResponse's error field names.
          val isServerErrorMessage = error.networkResponse?.data?.let {
            val errorStr = String(it)
            try {
              val json = JSONObject(errorStr)
              ErrorResponse.companion.errorFieldNames.any { name -> json.has(name) }
            } catch (exception: JSONException) {
              VolleyNetworkUtil.networkLog.logThrowable(exception)
              false
            }
          } ?: false

          // The priority is connection or timeout, then recognised JSON body, then HTTP status,
          // then unknown. A 401 with a JSON error body becomes ServerError; one with an
          // unparseable body becomes SystemError(401).
          val networkError = when {
            error is NetworkError || error is TimeoutError -> NetworkError2.ConnectionError()
            isServerErrorMessage -> {
              val data = error.networkResponse?.data
                  ?: throw IllegalStateException("data should be present in $error for TBCServerError")
              val errorStr = String(data)

              try {
                val errorResponse: ErrorResponse = VolleyNetworkUtil.errorGson.fromJson(errorStr, ErrorResponse::class.java)
                NetworkError2.ServerError(errorResponse)
              } catch (exception: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(exception)
                NetworkError2.UnknownError()
              }
            }
            error.networkResponse != null -> {
              val statusCode = error.networkResponse?.statusCode
                  ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
              NetworkError2.SystemError(statusCode)
            }
            else -> NetworkError2.UnknownError()
          }

          // canTriggerSessionExpired already held to enter this path, so here only the mapped
          // errorCode chooses between onSessionExpired and onFail.
          if (request.canTriggerSessionExpired && networkError.errorCode == 401) {
            callback?.onSessionExpired(networkError)
          } else {
            callback?.onFail(networkError)
          }
        }
      })
    } else if (error != null) {
      // A body is a server error message when it is JSON holding any of the known error fields
      val isServerErrorMessage = error.networkResponse?.data?.let {
        // The body is decoded as UTF-8. A JSONException is logged and counted as not a server
        // message.
        val errorStr = String(it)
        try {
          val json = JSONObject(errorStr)
          ErrorResponse.companion.errorFieldNames.any { name -> json.has(name) }
        } catch (exception: JSONException) {
          VolleyNetworkUtil.networkLog.logThrowable(exception)
          false
        }
      } ?: false

      // Priority example: a TimeoutError gives ConnectionError whatever its body. A 503 with a
      // plain-text body fails the JSON probe and becomes SystemError(503).
      val networkError = when {
        error is NetworkError || error is TimeoutError -> NetworkError2.ConnectionError()
        isServerErrorMessage -> {
          val data = error.networkResponse?.data
              ?: throw IllegalStateException("data should be present in $error for TBCServerError")
          val errorStr = String(data)

          try {
            val errorResponse: ErrorResponse = VolleyNetworkUtil.errorGson.fromJson(errorStr, ErrorResponse::class.java)
            NetworkError2.ServerError(errorResponse)
          } catch (exception: Exception) {
            VolleyNetworkUtil.networkLog.logThrowable(exception)
            NetworkError2.UnknownError()
          }
        }
        error.networkResponse != null -> {
          val statusCode = error.networkResponse?.statusCode
              ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
          NetworkError2.SystemError(statusCode)
        }
        else -> NetworkError2.UnknownError()
      }

      // Requests that have not opted in never reach onSessionExpired, even on a 401.
      if (request.canTriggerSessionExpired && networkError.errorCode == 401) {
        callback?.onSessionExpired(networkError)
      } else {
        callback?.onFail(networkError)
      }
    }
  }
}
