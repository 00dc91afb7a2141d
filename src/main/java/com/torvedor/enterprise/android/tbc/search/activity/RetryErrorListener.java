/*
 * Turns a Volley error into a NetworkError2 and sends it to the callback as either a session
 * expiry or a plain failure. A 401 on a request that may expire the session, with a cached login
 * and a non-null action, first tries an auto-login refresh. If the refresh succeeds the action
 * runs; if it fails, the original error is classified in the same way as every other error.
 * Classification is tried in this order: connection or timeout, a JSON body with a known error
 * field, a bare status code, then unknown.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class RetryErrorListener implements Response.ErrorListener {

  @Override
  public void onErrorResponse(final VolleyError error) {
    VolleyNetworkUtil.INSTANCE.getNetworkLog()
        .debug("==================================Start Response==================================\n\n");
    VolleyNetworkUtil.INSTANCE.getNetworkLog()
        .debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: "
            + error);
    VolleyNetworkUtil.INSTANCE.getNetworkLog()
        .debug("==================================End Response==================================");
    // This is null when the error is null or has no response, as with a timeout.
    // Intrinsics.areEqual compares null safely, so such errors skip the refresh branch.
    Integer statusCode = error != null && error.networkResponse != null
        ? Integer.valueOf(error.networkResponse.statusCode) : null;
    // All four conditions must hold before a refresh is tried. RetryRequestAction passes a null
    // action, so a 401 on the resent request skips this branch and goes straight to
    // classification.
    if (Intrinsics.areEqual(statusCode, Integer.valueOf(401))
        && this.request.getCanTriggerSessionExpired()
        && LoginManager.INSTANCE.hasCachedLogin(this.context)
        && this.action != null) {
      LoginManager.INSTANCE.autoLoginWithRefresh(this.context,
          new LoginManager.AutoLoginCallback() {
            @Override
            public void onAutoLoginSuccess() {
              // Runs the caller's action after a successful refresh. This listener then delivers
              // no callback of its own and leaves the outcome to whatever the action sends.
              RetryErrorListener.this.action.invoke();
            }

            @Override
            public void onAutoLoginFailed(NetworkError2 networkError) {
              // The refresh could not recover the session, so the original 401 error is classified
              // exactly as in the else branch below.
              boolean containsServerErrorMsg = false;
              VolleyError volleyError = error;
              boolean canTriggerSessionExpired = request.getCanTriggerSessionExpired();
              VolleyNetworkUtil.Callback errorCallback = callback;
              boolean isNetworkOrTimeoutError =
                  volleyError instanceof NetworkError || volleyError instanceof TimeoutError;
              // Any response at all, whatever its body, later selects SystemError when neither of
              // the earlier cases matched.
              boolean hasErrorStatusCode = volleyError.networkResponse != null;
              byte[] errorData = volleyError.networkResponse != null
                  ? volleyError.networkResponse.data : null;
              if (errorData != null) {
                String errorDataString = new String(errorData, Charsets.UTF_8);
                String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
                // A body that is not a JSON object throws JSONException. That is logged and leaves
                // containsServerErrorMsg false, so an HTML 401 page ends up as SystemError(401).
                try {
                  JSONObject jsonObject = new JSONObject(errorDataString);
                  for (String field : errorFieldNames) {
                    if (jsonObject.has(field)) {
                      containsServerErrorMsg = true;
                      break;
                    }
                  }
                } catch (JSONException e) {
                  VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                }
              }
              NetworkError2 convertedNetworkError;
              // Order matters: a connection or timeout error wins over any body, then a recognised
              // error field, then a status code, then UnknownError.
              if (isNetworkOrTimeoutError) {
                convertedNetworkError = new NetworkError2.ConnectionError();
              } else if (containsServerErrorMsg) {
                NetworkResponse response = volleyError.networkResponse;
                // containsServerErrorMsg is only ever set when the response data was non-null
                // above, so this check restates that invariant.
                if (response == null || response.data == null) {
                  throw new IllegalStateException(
                      "data should be present in " + volleyError + " for TBCServerError");
                }
                String serverErrorString = new String(response.data, Charsets.UTF_8);
                try {
                  ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                      .fromJson(serverErrorString, ErrorResponse.class);
                  // The body held a known field name but may still fail to map onto ErrorResponse.
                  // In that case the catch logs it and falls back to UnknownError.
                  convertedNetworkError = new NetworkError2.ServerError(errorResponse);
                } catch (Exception e) {
                  VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                  convertedNetworkError = new NetworkError2.UnknownError();
                }
              } else if (hasErrorStatusCode) {
                NetworkResponse response = volleyError.networkResponse;
                if (response == null) {
                  throw new IllegalStateException(
                      "errorStatusCode should not be null for TBCSystemError");
                }
                convertedNetworkError = new NetworkError2.SystemError(response.statusCode);
              } else {
                convertedNetworkError = new NetworkError2.UnknownError();
              }
              // When the request may trigger session expiry and the converted error reports code
              // 401, onSessionExpired is called and onFail is not, so the callback gets exactly
              // one of them.
              if (canTriggerSessionExpired) {
                if (Intrinsics.areEqual(convertedNetworkError.getErrorCode(),
                    Integer.valueOf(401))) {
                  if (errorCallback != null) {
                    errorCallback.onSessionExpired(convertedNetworkError);
                  }
                  return;
                }
              }
              if (errorCallback != null) {
                errorCallback.onFail(convertedNetworkError);
              }
            }
          });
    } else {
      // A null error leads to no callback at all.
      if (error != null) {
        boolean containsServerErrorMsg = false;
        boolean canTriggerSessionExpired = this.request.getCanTriggerSessionExpired();
        VolleyNetworkUtil.Callback errorCallback = this.callback;
        boolean isNetworkOrTimeoutError =
            error instanceof NetworkError || error instanceof TimeoutError;
        boolean hasErrorStatusCode = error.networkResponse != null;
        byte[] errorData = error.networkResponse != null ? error.networkResponse.data : null;
        if (errorData != null) {
          String errorDataString = new String(errorData, Charsets.UTF_8);
          String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
          try {
            // This only checks whether any of the ErrorResponse field names is present; the full
            // parse happens in the ServerError branch.
            JSONObject jsonObject = new JSONObject(errorDataString);
            for (String field : errorFieldNames) {
              if (jsonObject.has(field)) {
                containsServerErrorMsg = true;
                break;
              }
            }
          } catch (JSONException e) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
          }
        }
        NetworkError2 convertedNetworkError;
        // Same priority as in the refresh-failure path. For example, a 503 with an HTML body is
        // not a connection error and fails the JSON parse, so it becomes SystemError(503).
        if (isNetworkOrTimeoutError) {
          convertedNetworkError = new NetworkError2.ConnectionError();
        } else if (containsServerErrorMsg) {
          NetworkResponse response = error.networkResponse;
          // Guards the same invariant: the flag is only true when the data was non-null.
          if (response == null || response.data == null) {
            throw new IllegalStateException(
                "data should be present in " + error + " for TBCServerError");
          }
          String serverErrorString = new String(response.data, Charsets.UTF_8);
          try {
            ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                .fromJson(serverErrorString, ErrorResponse.class);
            convertedNetworkError = new NetworkError2.ServerError(errorResponse);
          } catch (Exception e) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
            convertedNetworkError = new NetworkError2.UnknownError();
          }
        } else if (hasErrorStatusCode) {
          NetworkResponse response = error.networkResponse;
          if (response == null) {
            throw new IllegalStateException(
                "errorStatusCode should not be null for TBCSystemError");
          }
          convertedNetworkError = new NetworkError2.SystemError(response.statusCode);
        } else {
          convertedNetworkError = new NetworkError2.UnknownError();
        }
        // A 401 on a request that cannot trigger session expiry is reported through onFail like
        // any other error.
        if (canTriggerSessionExpired) {
          if (Intrinsics.areEqual(convertedNetworkError.getErrorCode(), Integer.valueOf(401))) {
            if (errorCallback != null) {
              errorCallback.onSessionExpired(convertedNetworkError);
            }
            return;
          }
        }
        if (errorCallback != null) {
          errorCallback.onFail(convertedNetworkError);
        }
      }
    }
  }

  public RetryErrorListener(final ApiRequest request,
      final Function0 action,
      final Context context,
      final VolleyNetworkUtil.Callback callback) {
    this.request = request;
    this.action = action;
    this.context = context;
    this.callback = callback;
  }


  final ApiRequest request;
  final Function0 action;
  final Context context;
  final VolleyNetworkUtil.Callback callback;
}
