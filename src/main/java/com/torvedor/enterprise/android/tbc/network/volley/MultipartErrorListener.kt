/*
 * Turns a Volley failure on a multipart upload into a NetworkError2 and passes it to the caller's
 * callback. Volley calls onErrorResponse. If a body is present, it is first probed as JSON for a
 * known error field. A when expression then picks the error kind in a fixed priority order. Last,
 * the request's canTriggerSessionExpired flag and an errorCode of 401 together choose between
 * onSessionExpired and onFail. A null error is only logged.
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
 * The request is read only for its canTriggerSessionExpired flag. A null callback still lets the
 * error be mapped, but the result then goes nowhere.
 */
class MultipartErrorListener(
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
        // Kotlin's String(ByteArray) decodes as UTF-8. A body that is not a JSON object, such as
        // an HTML error page, makes JSONObject throw; that is logged and counts as not a server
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

      // Branch order matters. A NetworkError or TimeoutError becomes a ConnectionError even if a
      // body exists. Only after that is a recognised JSON body used. Any other response falls back
      // to its HTTP status, so a 500 with an HTML body becomes SystemError(500).
      val networkError = when {
        error is NetworkError || error is TimeoutError -> NetworkError2.ConnectionError()
        isServerErrorMessage -> {
          // isServerErrorMessage can only be true when data was non-null, so this throw just
          // satisfies the nullable type.
          val data = error.networkResponse?.data
              ?: throw IllegalStateException("data should be present in $error for TBCServerError")
          val errorStr = String(data)

          try {
            // Parsing goes through the ErrorResponseDeserializer registered on errorGson. Any
            // exception from it, not only JSON errors, turns the result into UnknownError.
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

      // errorCode is read from the mapped NetworkError2, not straight from the HTTP response. A
      // request that does not opt in always gets onFail.
      if (request.canTriggerSessionExpired && networkError.errorCode == 401) {
        callback?.onSessionExpired(networkError)
      } else {
        callback?.onFail(networkError)
      }
    }
  }
}
