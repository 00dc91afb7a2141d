/*
 * Maps a failed multipart request's VolleyError to a NetworkError2 and reports it through the
 * optional callback. First, any response body is tested for a JSON object carrying one of
 * ErrorResponse's error field names. That test feeds a prioritised when: connection failures
 * first, then parsed server errors, then bare HTTP statuses, else unknown. The request's opt-in
 * flag plus errorCode 401 route the result to onSessionExpired; every other result goes to onFail.
 */
package com.torvedor.enterprise.android.tbc.network.volley;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.TBCMultiPartBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructor values are only read, never replaced. A null callback silences the report but
 * not the logging.
 */
class MultipartErrorListenerFallback(
    val request: TBCMultiPartBaseRequest,
    val callback: VolleyNetworkUtil.Callback<*>?
) : Response.ErrorListener {

  override fun onErrorResponse(error: VolleyError?) {
    VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
    VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil multipart onErrorResponse >>> errorMsg: $error")
    VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
    if (error != null) {
      // A body is a server error message when it is JSON holding any of the known error fields
      val isServerErrorMessage = error.networkResponse?.data?.let {
        // Body bytes are decoded as UTF-8. Any JSONException, for example from an empty or
        // non-JSON body, is logged and yields false.
        val errorStr = String(it)
        try {
          val json = JSONObject(errorStr)
          ErrorResponse.companion.errorFieldNames.any { name -> json.has(name) }
        } catch (exception: JSONException) {
          VolleyNetworkUtil.networkLog.logThrowable(exception)
          false
        }
      } ?: false

      // The checks run in this order. A TimeoutError whose response has a JSON error body is still
      // reported as ConnectionError. A response with a non-JSON body and status 404 becomes
      // SystemError(404).
      val networkError = when {
        error is NetworkError || error is TimeoutError -> NetworkError2.ConnectionError()
        isServerErrorMessage -> {
          // This branch is entered only when a body was found above, so the throw is not reached
          // from it.
          val data = error.networkResponse?.data
              ?: throw IllegalStateException("data should be present in $error for TBCServerError")
          val errorStr = String(data)

          try {
            // If ErrorResponseDeserializer throws anything at all, the error is logged and
            // downgraded to UnknownError instead of escaping the listener.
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

      // The 401 test uses the mapped error's errorCode. For requests without
      // canTriggerSessionExpired, even a 401 is reported as onFail.
      if (request.canTriggerSessionExpired && networkError.errorCode == 401) {
        callback?.onSessionExpired(networkError)
      } else {
        callback?.onFail(networkError)
      }
    }
  }
}
