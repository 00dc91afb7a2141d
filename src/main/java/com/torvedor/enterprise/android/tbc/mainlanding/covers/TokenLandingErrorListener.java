package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback;

import java.nio.charset.Charset;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a Volley error into a NetworkError2 and routes it to onSessionExpired or onFail. On a 401 it
 * first tries a silent auto-login and then runs retryAction. Resends pass a null retryAction, so
 * they never start a second auto-login.
 */
public final class TokenLandingErrorListener implements Response.ErrorListener {
    final ApiRequest request;
    final Function0 retryAction;
    final Context context;
    final Callback callback;

    public TokenLandingErrorListener(@NonNull ApiRequest request, @Nullable Function0 retryAction, @NonNull Context context, @Nullable Callback callback) {
        this.request = request;
        this.retryAction = retryAction;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");

        NetworkResponse networkResponse;
        Integer statusCode;
        // The status is null for a null error or one without a network response, so connection
        // failures never take the auto-login branch.
        if (error != null && (networkResponse = error.networkResponse) != null) {
            statusCode = networkResponse.statusCode;
        } else {
            statusCode = null;
        }
        // Auto-login needs all four conditions: HTTP 401, a request allowed to expire the session,
        // a cached login, and a retry action.
        if (Integer.valueOf(401).equals(statusCode) && this.request.getCanTriggerSessionExpired() && LoginManager.INSTANCE.hasCachedLogin(this.context) && this.retryAction != null) {
            LoginManager.AutoLoginCallback autoLoginCallback = new LoginManager.AutoLoginCallback() {
                @Override
                public void onAutoLoginSuccess() {
                    // A successful login only resends; the original error is not reported.
                    retryAction.invoke();
                }

                @Override
                public void onAutoLoginFailed(@NonNull NetworkError2 loginError) {
                    // The original Volley error is reported, not the login failure
                    boolean canTriggerSessionExpired = request.getCanTriggerSessionExpired();
                    final Callback callback = TokenLandingErrorListener.this.callback;
                    // Classification order: connection or timeout first, then a body with a known
                    // error field gives ServerError. Any other response gives SystemError with its
                    // status, and anything else gives UnknownError.
                    boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
                    boolean hasNetworkResponse = error.networkResponse != null;
                    boolean hasErrorFields = false;
                    NetworkResponse response = error.networkResponse;
                    byte[] data;
                    if (response != null) {
                        data = response.data;
                    } else {
                        data = null;
                    }
                    // The body is checked for any field name listed by ErrorResponse. A body that
                    // is not JSON is logged and counts as having no error fields.
                    if (data != null) {
                        Charset charset = kotlin.text.Charsets.UTF_8;
                        String body = new String(data, charset);
                        String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            for (int index = 0; index < errorFieldNames.length; index++) {
                                if (jsonObject.has(errorFieldNames[index])) {
                                    hasErrorFields = true;
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                        }
                    }
                    NetworkError2 networkError;
                    if (isConnectionError) {
                        networkError = (NetworkError2) new NetworkError2.ConnectionError();
                    } else if (hasErrorFields) {
                        NetworkResponse errorNetworkResponse = error.networkResponse;
                        byte[] errorData;
                        if (errorNetworkResponse == null || (errorData = errorNetworkResponse.data) == null) {
                            // hasErrorFields is set only when body bytes exist, so this branch
                            // always finds data.
                            throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                        }
                        String body = new String(errorData, kotlin.text.Charsets.UTF_8);
                        try {
                            ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                                    .fromJson(body, ErrorResponse.class);
                            // A body that fails to parse as ErrorResponse falls back to
                            // UnknownError.
                            networkError = (NetworkError2) new NetworkError2.ServerError(errorResponse);
                        } catch (Exception e) {
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                            networkError = (NetworkError2) new NetworkError2.UnknownError(null, 1, null);
                        }
                    } else if (hasNetworkResponse) {
                        NetworkResponse statusResponse = error.networkResponse;
                        if (statusResponse == null) {
                            throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                        }
                        networkError = (NetworkError2) new NetworkError2.SystemError(statusResponse.statusCode);
                    } else {
                        networkError = (NetworkError2) new NetworkError2.UnknownError(null, 1, null);
                    }
                    // onSessionExpired is used only when the request allows it and the built error
                    // reports status 401; otherwise the error goes to onFail.
                    if (canTriggerSessionExpired) {
                        if (Integer.valueOf(401).equals(networkError.getErrorCode())) {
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
            };
            LoginManager.INSTANCE.autoLoginWithRefresh(this.context, autoLoginCallback);
        } else if (error != null) {
            // Same classification as in onAutoLoginFailed, for errors that did not qualify for
            // auto-login.
            boolean canTriggerSessionExpired = this.request.getCanTriggerSessionExpired();
            final Callback callback = this.callback;
            boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
            boolean hasNetworkResponse = error.networkResponse != null;
            boolean hasErrorFields = false;
            NetworkResponse response = error.networkResponse;
            byte[] data;
            if (response != null) {
                data = response.data;
            } else {
                data = null;
            }
            if (data != null) {
                Charset charset = kotlin.text.Charsets.UTF_8;
                String body = new String(data, charset);
                String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    for (int index = 0; index < errorFieldNames.length; index++) {
                        if (jsonObject.has(errorFieldNames[index])) {
                            hasErrorFields = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                }
            }
            NetworkError2 networkError;
            if (isConnectionError) {
                networkError = (NetworkError2) new NetworkError2.ConnectionError();
            } else if (hasErrorFields) {
                NetworkResponse errorNetworkResponse = error.networkResponse;
                byte[] errorData;
                if (errorNetworkResponse == null || (errorData = errorNetworkResponse.data) == null) {
                    throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                }
                String body = new String(errorData, kotlin.text.Charsets.UTF_8);
                try {
                    ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                            .fromJson(body, ErrorResponse.class);
                    networkError = (NetworkError2) new NetworkError2.ServerError(errorResponse);
                } catch (Exception e) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                    networkError = (NetworkError2) new NetworkError2.UnknownError(null, 1, null);
                }
            } else if (hasNetworkResponse) {
                NetworkResponse statusResponse = error.networkResponse;
                if (statusResponse == null) {
                    throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                }
                networkError = (NetworkError2) new NetworkError2.SystemError(statusResponse.statusCode);
            } else {
                networkError = (NetworkError2) new NetworkError2.UnknownError(null, 1, null);
            }

            // Only a 401 on a request allowed to expire the session ends here; every other error
            // goes to onFail.
            if (canTriggerSessionExpired) {
                if (Integer.valueOf(401).equals(networkError.getErrorCode())) {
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
}
