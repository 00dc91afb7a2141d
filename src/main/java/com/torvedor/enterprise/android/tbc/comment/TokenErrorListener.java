/*
 * Handles a failed Volley request in one of two ways. A 401 on a request allowed to expire the
 * session, with a cached login and a retry action, triggers a refresh login and then the retry.
 * Everything else is mapped to a NetworkError2 and reported through the callback. The mapping
 * prefers connection errors, then server errors recognised by known error fields in a JSON body,
 * then plain status codes, then UnknownError. TokenRequest creates this listener with no retry
 * action, so its resend cannot start a second auto login.
 */
package com.torvedor.enterprise.android.tbc.comment;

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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenErrorListener implements Response.ErrorListener {
    private final ApiRequest apiRequest;
    /**
     * A null value disables the auto-login branch, and a 401 then goes straight to handleError.
     */
    private final Function0<Unit> retryAction;
    private final Context context;
    private final VolleyNetworkUtil.Callback callback;
    public TokenErrorListener(final ApiRequest apiRequest, final Function0<Unit> retryAction, final Context context, final VolleyNetworkUtil.Callback callback) {
        this.apiRequest = apiRequest;
        this.retryAction = retryAction;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {

        VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");

        NetworkResponse networkResponse;
        Integer responseStatus = null;

        // A null error yields no status, so it fails both branches below and nothing is reported.
        if (error == null) {
            networkResponse = null;
        } else {
            networkResponse = error.networkResponse;
        }
        // The status stays null when Volley got no response, as with a timeout, so such errors
        // skip the auto-login branch.
        if (networkResponse != null) {
            responseStatus = networkResponse.statusCode;
        }

        // An expired session is renewed by auto login before the request is retried
        if (Intrinsics.areEqual(responseStatus, Integer.valueOf(401)) && apiRequest.getCanTriggerSessionExpired()
                && LoginManager.INSTANCE.hasCachedLogin(context) && retryAction != null) {
            LoginManager.INSTANCE.autoLoginWithRefresh(context, new LoginManager.AutoLoginCallback() {
                @Override
                public void onAutoLoginSuccess() {
                    // For TokenRequest, invoke reads the token at this point, after the refresh
                    // has succeeded.
                    retryAction.invoke();
                }

                @Override
                public void onAutoLoginFailed(final NetworkError2 networkError) {
                    // The original Volley error is reported, not the login failure, so the caller
                    // sees how the first response maps.
                    handleError(error);
                }
            });
        } else if (error != null) {
            handleError(error);
        }
    }

    // Maps the Volley error to the app's error type and passes it to the callback
    private void handleError(final VolleyError error) {
        VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
        boolean canTriggerSessionExpired = apiRequest.getCanTriggerSessionExpired();
        VolleyNetworkUtil.Callback responseCallback = callback;
        // Volley's NoConnectionError is a NetworkError subclass, so offline failures also land
        // here.
        boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
        boolean hasNetworkResponse = error.networkResponse != null;
        boolean isServerError = false;
        NetworkResponse networkResponse = error.networkResponse;
        byte[] data;
        if (networkResponse != null) {
            data = networkResponse.data;
        } else {
            data = null;
        }
        if (data != null) {
            String body = new String(data, Charsets.UTF_8);
            String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
            // A body that is not a JSON object is only logged, and isServerError stays false. The
            // status-code branch then handles it; for example, a 500 response with an HTML page
            // becomes SystemError(500).
            try {
                JSONObject jsonObject = new JSONObject(body);
                // A single matching field name is enough to treat the body as the server's error
                // format.
                for (String key : errorKeys) {
                    if (jsonObject.has(key)) {
                        isServerError = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
            }
        }
        NetworkError2 networkError;
        // This is checked first, so a timeout or connection failure wins even if a body was
        // attached.
        if (isConnectionError) {
            networkError = new NetworkError2.ConnectionError();
        } else if (isServerError) {
            NetworkResponse response = error.networkResponse;
            byte[] responseData;
            // isServerError is only set when data was non-null, so this guard restates that
            // invariant.
            if (response == null || (responseData = response.data) == null) {
                throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
            }
            String body = new String(responseData, Charsets.UTF_8);
            try {
                ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getStoryGson().fromJson(body, ErrorResponse.class);
                networkError = new NetworkError2.ServerError(errorResponse);
            } catch (Exception e) {
                // A JSON body that Gson cannot map into ErrorResponse falls back to UnknownError.
                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                networkError = new NetworkError2.UnknownError();
            }
        } else if (hasNetworkResponse) {
            NetworkResponse response = error.networkResponse;
            if (response == null) {
                throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
            }
            // hasNetworkResponse already ensured a response exists, so only its status code is
            // carried.
            networkError = new NetworkError2.SystemError(response.statusCode);
        } else {
            networkError = new NetworkError2.UnknownError();
        }
        // Session expiry is reported instead of a failure only when the request allows it and the
        // mapped error code is 401.
        if (canTriggerSessionExpired) {
            if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401))) {
                if (responseCallback != null) {
                    responseCallback.onSessionExpired(networkError);
                }
                return;
            }
        }
        // A null callback drops the error without reporting it.
        if (responseCallback != null) {
            responseCallback.onFail(networkError);
        }
    }

}
