/*
 * Volley error listener for requests sent by SendSmsRequestAction; it logs the failure and turns
 * it into the app's NetworkError2 types for the callback. A 401 on a request that may trigger
 * session expiry, with a cached login and a retry action present, first attempts an automatic
 * login and runs the retry action if that login succeeds. If the automatic login fails, or in any
 * other case, sendErrorBack maps the Volley error. It then reports a 401 as session expiry when
 * the request allows it, and any other error as a failure.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

final class SmsErrorListener implements Response.ErrorListener {

    final ApiRequest request;
    final Function0 retryAction;
    final VolleyNetworkUtil.Callback listener;
    final Context context;

    public SmsErrorListener(ApiRequest request, Function0 retryAction, Context context, VolleyNetworkUtil.Callback listener) {
        this.request = request;
        this.retryAction = retryAction;
        this.context = context;
        this.listener = listener;
    }

    public void onErrorResponse(final VolleyError error) {

        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
        // The status code stays null when the error or its network response is missing, so such
        // errors never take the refresh path.
        Integer statusCode = (error != null && error.networkResponse != null) ? error.networkResponse.statusCode : null;
        // On 401 with a cached login, refresh the login first and retry the request
        if (!(Intrinsics.areEqual(statusCode, Integer.valueOf(401))) || !this.request.getCanTriggerSessionExpired() ||
                !LoginManager.INSTANCE.hasCachedLogin(this.context) || this.retryAction == null) {

            // A null error that does not take the refresh path is dropped without any callback,
            // because sendErrorBack reads its fields.
            if (error == null) {
                return;
            }
            sendErrorBack(error, this.request.getCanTriggerSessionExpired(), this.listener);
        }
        else {
            LoginManager.INSTANCE.autoLoginWithRefresh(this.context, (LoginManager.AutoLoginCallback) (new LoginManager.AutoLoginCallback() {
                public void onAutoLoginSuccess() {
                    SmsErrorListener.this.retryAction.invoke();
                }

                public void onAutoLoginFailed(@NotNull NetworkError2 error1) {
                    // The auto-login error itself is not reported; the original Volley error is
                    // mapped instead, so the result can still end up as session expiry.
                    sendErrorBack(error, SmsErrorListener.this.request.getCanTriggerSessionExpired(), SmsErrorListener.this.listener);
                }
            }));
        }
    }

    // Maps the Volley error to an app error and reports it as failure or session expiry
    private static void sendErrorBack(VolleyError error, boolean canTriggerSessionExpired, VolleyNetworkUtil.Callback callback) {
        boolean hasErrorKey = false;
        boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
        boolean hasNetworkResponse = error.networkResponse != null;
        NetworkResponse networkResponse = error.networkResponse;
        byte[] data;
        if (networkResponse != null) {
            data = networkResponse.data;
        } else {
            data = null;
        }
        // The body is only probed for one of the known error field names; invalid JSON is logged
        // and counts as having no error key.
        if (data != null) {
            String body = new String(data, Charsets.UTF_8);
            String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
            try {
                JSONObject json = new JSONObject(body);
                for (int index = 0; index < errorKeys.length; index++) {
                    if (json.has(errorKeys[index])) {
                        hasErrorKey = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
            }
        }
        NetworkError2 networkError;
        // Order of precedence: a connection or timeout error comes first, then a JSON body with a
        // known error field becomes a ServerError, then any other response becomes a SystemError
        // with its status code, and with no response the result is UnknownError. For example, a
        // 500 whose body is HTML fails JSON parsing, so hasErrorKey stays false and the result is
        // SystemError(500).
        if (isConnectionError) {
            networkError = new NetworkError2.ConnectionError();
        } else if (hasErrorKey) {
            NetworkResponse response = error.networkResponse;
            byte[] responseData;
            if (response == null || (responseData = response.data) == null) {
                throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
            }
            String body = new String(responseData, Charsets.UTF_8);
            try {
                // A body that has an error key but does not fit ErrorResponse falls back to
                // UnknownError.
                ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson().fromJson(body, ErrorResponse.class);
                networkError = new NetworkError2.ServerError(errorResponse);
            } catch (Exception e) {
                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                networkError = new NetworkError2.UnknownError();
            }
        } else if (hasNetworkResponse) {
            NetworkResponse response = error.networkResponse;
            if (response == null) {
                throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
            }
            networkError = new NetworkError2.SystemError(response.statusCode);
        } else {
            networkError = new NetworkError2.UnknownError();
        }
        // Session expiry depends on the mapped error's getErrorCode, not on the raw status; a
        // matching 401 goes to onSessionExpired only when the request allows it, and otherwise to
        // onFail.
        if (canTriggerSessionExpired) {
            if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401))) {
                if (callback != null) {
                    callback.onSessionExpired(networkError);
                }
                return;
            }
        }
        if (callback != null) {
            callback.onFail(networkError);
        }
    }
}
