/*
 * Turns a failed Volley request into a NetworkError2 and reports it to an optional callback. On a
 * 401 for a request that may expire the session, with a cached login and a retry action, it first
 * tries an automatic re-login and, on success, runs the retry action instead of reporting.
 * Otherwise, or when that re-login fails, it classifies the original error as connection, server,
 * system or unknown. It then calls onSessionExpired when the error code is 401 on such a request,
 * and onFail in every other case.
 */
package com.torvedor.enterprise.android.tbc.fcm;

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

public final class MyInstanceIDListenerService$TokenRequestErrorListener implements Response.ErrorListener {

    final ApiRequest apiRequest;
    /**
     * May be null; when it is, the re-login branch is skipped and the error is classified at once.
     */
    final Function0 retryAction;
    final Context context;
    /**
     * Optional; when null, each branch still classifies the error but reports it to no one.
     */
    final VolleyNetworkUtil.Callback callback;

    public MyInstanceIDListenerService$TokenRequestErrorListener(ApiRequest apiRequest, Function0 retryAction, Context context, VolleyNetworkUtil.Callback callback) {
        this.apiRequest = apiRequest;
        this.retryAction = retryAction;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
        // A null error fails both branch conditions below, so nothing is logged beyond the marker
        // lines and nothing is reported.
        NetworkResponse networkResponse = error != null ? error.networkResponse : null;
        // On 401 with a cached login, log in again and retry the request
        if (Intrinsics.areEqual(networkResponse != null ? Integer.valueOf(networkResponse.statusCode) : null, Integer.valueOf(401))
                && this.apiRequest.getCanTriggerSessionExpired()
                && LoginManager.INSTANCE.hasCachedLogin(this.context)
                && this.retryAction != null) {
            // On success only the retry action runs; this error is not reported, and the resent
            // request reports through its own listeners.
            LoginManager.INSTANCE.autoLoginWithRefresh(this.context, new LoginManager.AutoLoginCallback() {
                @Override
                public void onAutoLoginSuccess() {
                    MyInstanceIDListenerService$TokenRequestErrorListener.this.retryAction.invoke();
                }

                @Override
                public void onAutoLoginFailed(NetworkError2 loginError) {
                    // The classification below works on the original Volley error; loginError does
                    // not change the result.
                    boolean hasErrorFields = false;
                    boolean canTriggerSessionExpired = MyInstanceIDListenerService$TokenRequestErrorListener.this.apiRequest.getCanTriggerSessionExpired();
                    VolleyNetworkUtil.Callback errorCallback = MyInstanceIDListenerService$TokenRequestErrorListener.this.callback;
                    boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
                    // error is non-null here, because reaching this branch required its response
                    // status to be 401.
                    boolean hasNetworkResponse = error.networkResponse != null;
                    NetworkResponse response = error.networkResponse;
                    byte[] data;
                    if (response != null) {
                        data = response.data;
                    } else {
                        data = null;
                    }
                    if (data != null) {
                        String body = new String(data, Charsets.UTF_8);
                        String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
                        try {
                            JSONObject json = new JSONObject(body);
                            // One known error field at the top level of the JSON object is enough
                            // to mark a server error; a body that is not a JSON object is logged
                            // and counts as having no fields.
                            for (int index = 0; index < errorFieldNames.length; index++) {
                                if (json.has(errorFieldNames[index])) {
                                    hasErrorFields = true;
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                        }
                    }
                    NetworkError2 networkError;
                    // Connection and timeout errors take priority even when a body is present,
                    // then server error fields, then any status code, then unknown.
                    if (isConnectionError) {
                        networkError = new NetworkError2.ConnectionError();
                    } else if (hasErrorFields) {
                        NetworkResponse serverResponse = error.networkResponse;
                        byte[] serverData;
                        // hasErrorFields is only set after these same bytes were read, so this
                        // guard holds whenever this branch runs.
                        if (serverResponse == null || (serverData = serverResponse.data) == null) {
                            throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                        }
                        String serverBody = new String(serverData, Charsets.UTF_8);
                        try {
                            // A body can be valid JSON with an error field and still fail to map
                            // to ErrorResponse; that case falls back to UnknownError.
                            ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson().fromJson(serverBody, ErrorResponse.class);
                            networkError = new NetworkError2.ServerError(errorResponse);
                        } catch (Exception e) {
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                            networkError = new NetworkError2.UnknownError();
                        }
                    } else if (hasNetworkResponse) {
                        NetworkResponse systemResponse = error.networkResponse;
                        if (systemResponse == null) {
                            throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                        }
                        networkError = new NetworkError2.SystemError(systemResponse.statusCode);
                    } else {
                        networkError = new NetworkError2.UnknownError();
                    }
                    // The early return keeps a session-expired error from also reaching onFail.
                    if (canTriggerSessionExpired) {
                        if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401))) {
                            if (errorCallback != null) {
                                errorCallback.onSessionExpired(networkError);
                            }
                            return;
                        }
                    }
                    if (errorCallback != null) {
                        errorCallback.onFail(networkError);
                    }
                }
            });
        } else if (error != null) {
            // Same classification as the re-login failure path, used for non-401 errors, for
            // requests that cannot expire the session, and when there is no cached login or no
            // retry action.
            boolean hasErrorFields = false;
            boolean canTriggerSessionExpired = this.apiRequest.getCanTriggerSessionExpired();
            VolleyNetworkUtil.Callback errorCallback = this.callback;
            boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
            boolean hasNetworkResponse = error.networkResponse != null;
            NetworkResponse response = error.networkResponse;
            byte[] data;
            if (response != null) {
                data = response.data;
            } else {
                data = null;
            }
            // The body is a server error when it carries one of the known error fields
            if (data != null) {
                String body = new String(data, Charsets.UTF_8);
                // The field names come from ErrorResponse.companion, and the scan stops at the
                // first one found.
                String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
                try {
                    JSONObject json = new JSONObject(body);
                    for (int index = 0; index < errorFieldNames.length; index++) {
                        if (json.has(errorFieldNames[index])) {
                            hasErrorFields = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                }
            }
            NetworkError2 networkError;
            // Example: a 500 response whose JSON body has none of the error fields skips the first
            // two checks and becomes SystemError(500), while a timeout with no response becomes
            // ConnectionError.
            if (isConnectionError) {
                networkError = new NetworkError2.ConnectionError();
            } else if (hasErrorFields) {
                NetworkResponse serverResponse = error.networkResponse;
                byte[] serverData;
                if (serverResponse == null || (serverData = serverResponse.data) == null) {
                    throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                }
                String serverBody = new String(serverData, Charsets.UTF_8);
                try {
                    // A Gson mapping failure is logged and becomes UnknownError rather than
                    // escaping the listener.
                    ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson().fromJson(serverBody, ErrorResponse.class);
                    networkError = new NetworkError2.ServerError(errorResponse);
                } catch (Exception e) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                    networkError = new NetworkError2.UnknownError();
                }
            } else if (hasNetworkResponse) {
                NetworkResponse systemResponse = error.networkResponse;
                if (systemResponse == null) {
                    throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                }
                networkError = new NetworkError2.SystemError(systemResponse.statusCode);
            } else {
                networkError = new NetworkError2.UnknownError();
            }
            // Only requests allowed to expire the session send an error code of 401 to
            // onSessionExpired; a 401 on other requests goes to onFail.
            if (canTriggerSessionExpired) {
                if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401))) {
                    if (errorCallback != null) {
                        errorCallback.onSessionExpired(networkError);
                    }
                    return;
                }
            }
            if (errorCallback != null) {
                errorCallback.onFail(networkError);
            }
        }
    }
}
