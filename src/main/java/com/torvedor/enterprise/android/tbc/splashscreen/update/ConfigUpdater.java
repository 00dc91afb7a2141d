/*
 * Fetches the app's remote config over Volley, stores it, and decides whether the installed build
 * needs a forced update, an optional update or none. fetchConfig locks the singleton and calls
 * sendConfigRequest. That method first replays any stored UpdateState to the listener and sends a
 * request only when no state exists yet. A successful body is parsed into a ConfigWrapper, then
 * passed to ConfigCallback. It saves the config, posts an event, compares version strings, stores
 * the resulting UpdateState in the shared static field and notifies the listener. Errors go
 * through SessionErrorListener, or ConfigErrorListener for a resend; both can refresh the token on
 * 401 and resend through SendConfigRequestLambda.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.event.common.AppEvents;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager.TokenRefreshCallback;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.ConfigWrapper;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.SplashConfig;
import com.torvedor.enterprise.android.tbc.splashscreen.api.requests.ConfigRequest;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class ConfigUpdater {
    /**
     * The single shared instance; the static wrappers below take it as their first argument so the
     * nested classes can reach its private methods.
     */
    public static final ConfigUpdater instance = new ConfigUpdater();
    /**
     * Shared result of the last completed config check. Once it is set, sendConfigRequest answers
     * from it instead of going to the network, and nothing in this class sets it back to null.
     */
    private static UpdateState updateState;

    /**
     * onUpdateState receives the two UpdateAvailable kinds (forced or optional), onComplete is
     * used for NoUpdate, and onFailure carries a mapped network error.
     */
    public interface UpdateCallback {
        void onComplete();

        void onFailure(NetworkError2 networkError2);

        void onUpdateState(UpdateState updateState);
    }

    /**
     * Holds the application context only weakly, so a pending request does not keep it alive;
     * listener may be null and every call on it is null-checked.
     */
    public static final class ConfigCallback implements Callback {
        final WeakReference contextRef;

        final UpdateCallback listener;

        ConfigCallback(WeakReference contextRef, UpdateCallback listener) {
            this.contextRef = contextRef;
            this.listener = listener;
        }

        @Override
        public void onRespond(Object obj) {
            // The cast holds because both response listeners parse the body with a TypeToken of
            // ConfigWrapper.
            handleConfigResponse((ConfigWrapper) obj);
        }

        @Override
        public void onSessionExpired(NetworkError2 networkError2) {
            // Falls back to the interface's default session-expiry handling; this class adds
            // nothing of its own for that case.
            Callback.DefaultImpls.onSessionExpired(this, networkError2);
        }

        public void handleConfigResponse(ConfigWrapper response) {
            // Local two-argument action handed to invokeIfBothNotNull, receiving the context and
            // the config in that order.
            final class ApplyConfigAction extends Lambda implements Function2 {
                ApplyConfigAction() {
                    super(2);
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    applyConfig((Context) o, (SplashConfig) o1);
                    return Unit.INSTANCE;
                }

                /**
                 * Saves the config and posts the event before any version check, so the config is
                 * stored whatever the outcome. The forced check runs first and returns early. For
                 * example, minForceUpdateVersion "2.0" against installed "1.9.5" yields
                 * ForcedUpdate, and latestVersion is never examined.
                 */
                public final void applyConfig(Context safeContext, SplashConfig safeConfig) {
                    AppPreferences.instance.saveConfig(safeContext, safeConfig);
                    org.greenrobot.eventbus.EventBus.getDefault().post(AppEvents.instance);
                    String minForceUpdateVersion = safeConfig.getMinForceUpdateVersion();
                    if (minForceUpdateVersion != null) {
                        ConfigUpdater configUpdater = ConfigUpdater.instance;
                        if (ConfigUpdater.isNewerVersion(configUpdater, safeContext, minForceUpdateVersion)) {
                            configUpdater = ConfigUpdater.instance;
                            // The variable is reused here to hold the installed version name,
                            // which becomes the format argument of the update message.
                            minForceUpdateVersion = ConfigUpdater.getInstalledVersionName(configUpdater, safeContext);
                            ConfigUpdater.setUpdateState(ConfigUpdater.instance, new UpdateState.ForcedUpdate(safeContext.getString(R.string.app_update_message, new Object[]{minForceUpdateVersion}), safeConfig.getStoreUrl(safeContext)));
                            ConfigUpdater.notifyUpdateState(ConfigUpdater.instance, ConfigCallback.this.listener);
                            return;
                        }
                    }
                    // Reached when no minimum version is given or the installed build is not below
                    // it; latestVersion is written to preferences only when it is newer than the
                    // installed build.
                    minForceUpdateVersion = safeConfig.getLatestVersion();
                    if (minForceUpdateVersion != null) {
                        ConfigUpdater configUpdater2 = ConfigUpdater.instance;
                        if (ConfigUpdater.isVersionOutdated(configUpdater2, safeContext, minForceUpdateVersion)) {
                            AppPreferences.instance.saveAppUpdateVersion(safeContext, minForceUpdateVersion);
                            configUpdater2 = ConfigUpdater.instance;
                            minForceUpdateVersion = ConfigUpdater.getInstalledVersionName(configUpdater2, safeContext);
                            ConfigUpdater.setUpdateState(ConfigUpdater.instance, new UpdateState.OptionalUpdate(safeContext.getString(R.string.app_update_message, new Object[]{minForceUpdateVersion}), safeConfig.getStoreUrl(safeContext)));
                            ConfigUpdater.notifyUpdateState(ConfigUpdater.instance, ConfigCallback.this.listener);
                            return;
                        }
                    }
                    // NoUpdate is stored too, so the next fetchConfig call answers with onComplete
                    // immediately instead of requesting again.
                    ConfigUpdater.setUpdateState(ConfigUpdater.instance, new UpdateState.NoUpdate());
                    ConfigUpdater.notifyUpdateState(ConfigUpdater.instance, ConfigCallback.this.listener);
                }
            }

            SplashConfig config = response.getConfig();
            // The context comes from a weak reference and may be null. When the context or the
            // config is missing, the listener is told through onFail instead.
            if (this.contextRef.get() == null || config == null) {
                onFail(new NetworkError2.UnknownError());
                return;
            }
            NullSafeInvokers.INSTANCE.invokeIfBothNotNull(this.contextRef.get(), config, new ApplyConfigAction());
        }

        @Override
        public void onFail(NetworkError2 error) {
            // The weak reference may already be cleared; clearSplashCacheForContext ignores a null
            // context. No UpdateState is stored on failure, so the next fetchConfig sends a fresh
            // request.
            ConfigUpdater.clearSplashCache(ConfigUpdater.instance, (Context) this.contextRef.get());
            UpdateCallback updateCallback = this.listener;
            if (updateCallback != null) {
                updateCallback.onFailure(error);
            }
        }
    }

    /**
     * Error listener for the request resent by SendConfigRequestLambda. Because that lambda passes
     * a null retryAction, a 401 here goes straight to dispatchError instead of starting another
     * token refresh.
     */
    public static final class ConfigErrorListener implements Response.ErrorListener {
        final ApiRequest request;

        final Function0 retryAction;

        final Context context;

        final Callback callback;

        public ConfigErrorListener(ApiRequest request, Function0 retryAction, Context context, Callback callback) {
            this.request = request;
            this.retryAction = retryAction;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + volleyError);
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
            NetworkResponse networkResponse;
            Integer statusCode;
            // The status code stays null when Volley produced no response at all, as with a
            // timeout or no connection, so the 401 branch cannot match then.
            if (volleyError != null && (networkResponse = volleyError.networkResponse) != null) {
                statusCode = networkResponse.statusCode;
            } else {
                statusCode = null;
            }
            // On 401 a logged-in user gets a token refresh; the request is retried once it succeeds
            if (Intrinsics.areEqual(statusCode, Integer.valueOf(401)) && this.request.getCanTriggerSessionExpired()
                    && LoginManager.INSTANCE.isLoggedIn(this.context) && this.retryAction != null) {
                // A successful refresh reruns the whole request with the new token; a failed
                // refresh reports the original Volley error, not the refresh error.
                LoginManager.INSTANCE.refreshToken(this.context, new TokenRefreshCallback() {
                    @Override
                    public void onRefreshTokenSuccess(String accessToken, String refreshToken) {
                        ConfigErrorListener.this.retryAction.invoke();
                    }

                    @Override
                    public void onRefreshTokenFailed(NetworkError2 error) {
                        dispatchError(volleyError);
                    }
                });
            } else if (volleyError != null) {
                dispatchError(volleyError);
            }
        }

        // Maps the Volley error to a NetworkError2 and reports it to the callback
        private void dispatchError(VolleyError volleyError) {
            // Classification order: connection or timeout first, then a body carrying any known
            // error field becomes ServerError, then any other response becomes SystemError with
            // its status code, and otherwise UnknownError. For example, a 500 whose JSON body has
            // none of the error fields becomes SystemError(500).
            boolean canTriggerSessionExpired = this.request.getCanTriggerSessionExpired();
            Callback errorCallback = this.callback;
            boolean isConnectionError = volleyError instanceof NetworkError || volleyError instanceof TimeoutError;
            boolean hasNetworkResponse = volleyError.networkResponse != null;
            boolean isServerError = false;
            NetworkResponse networkResponse = volleyError.networkResponse;
            byte[] data;
            if (networkResponse != null) {
                data = networkResponse.data;
            } else {
                data = null;
            }
            // Stops at the first error field found; a body that is not valid JSON only logs the
            // parse exception and leaves isServerError false.
            if (data != null) {
                String body = new String(data, Charset.forName("UTF-8"));
                String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    for (String errorKey : errorKeys) {
                        if (jsonObject.has(errorKey)) {
                            isServerError = true;
                            break;
                        }
                    }
                } catch (JSONException e1) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e1);
                }
            }
            NetworkError2 networkError;
            if (isConnectionError) {
                networkError = new NetworkError2.ConnectionError();
            } else if (isServerError) {
                // isServerError is only set when data was non-null, so the guard below holds
                // whenever this branch runs.
                NetworkResponse serverResponse = volleyError.networkResponse;
                byte[] serverData;
                if (serverResponse == null || (serverData = serverResponse.data) == null) {
                    throw new IllegalStateException("data should be present in " + volleyError + " for TBCServerError");
                }
                String body = new String(serverData, Charset.forName("UTF-8"));
                try {
                    ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson().fromJson(body, ErrorResponse.class);
                    networkError = new NetworkError2.ServerError(errorResponse);
                } catch (Exception e1) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e1);
                    networkError = new NetworkError2.UnknownError();
                }
            } else if (hasNetworkResponse) {
                NetworkResponse systemResponse = volleyError.networkResponse;
                if (systemResponse == null) {
                    throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                }
                networkError = new NetworkError2.SystemError(systemResponse.statusCode);
            } else {
                networkError = new NetworkError2.UnknownError();
            }
            // When the request allows session expiry and the mapped error reports code 401,
            // onSessionExpired is called instead of onFail, never both.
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

    /**
     * Listener for the first config request. It logs the raw body, parses it with the story Gson,
     * and hands the ConfigWrapper to the callback.
     */
    public static final class ConfigResponseListener implements Response.Listener<String> {
        final Callback callback;

        public ConfigResponseListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String json) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil json >>> " + json);
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
            // A null body ends here without any callback.
            if (json == null) {
                return;
            }
            VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
            Callback responseCallback = this.callback;
            try {
                // onRespond runs inside this try, so anything thrown while applying the config is
                // also caught and reported as onFail with UnknownError.
                Object amarkCallbackOnRespond = volleyNetworkUtil.getStoryGson().fromJson(json, new ConfigTypeToken().getType());
                if (responseCallback != null) {
                    responseCallback.onRespond(amarkCallbackOnRespond);
                }
            } catch (Exception e1) {
                volleyNetworkUtil.getNetworkLog().logThrowable(e1);
                if (responseCallback != null) {
                    responseCallback.onFail(new NetworkError2.UnknownError());
                }
            }
        }

        /**
         * Subclassing TypeToken captures the generic ConfigWrapper type so Gson can read it at
         * runtime.
         */
        public static final class ConfigTypeToken extends TypeToken<ConfigWrapper> {
        }
    }

    /**
     * Parses exactly like ConfigResponseListener; it is attached to the request resent by
     * SendConfigRequestLambda after a token refresh.
     */
    public static final class RetryResponseListener implements Response.Listener<String> {
        final Callback callback;

        public RetryResponseListener(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String json) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil json >>> " + json);
            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
            if (json == null) {
                return;
            }
            VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
            Callback responseCallback = this.callback;
            try {
                Object amarkCallbackOnRespond = volleyNetworkUtil.getStoryGson().fromJson(json, new RetryTypeToken().getType());
                if (responseCallback != null) {
                    responseCallback.onRespond(amarkCallbackOnRespond);
                }
            } catch (Exception e1) {
                volleyNetworkUtil.getNetworkLog().logThrowable(e1);
                if (responseCallback != null) {
                    responseCallback.onFail(new NetworkError2.UnknownError());
                }
            }
        }

        public static final class RetryTypeToken extends TypeToken<ConfigWrapper> {
        }
    }

    /**
     * Retry action given to SessionErrorListener. Invoking it rebuilds the Volley request on the
     * same ApiRequest with the current token and enqueues it.
     */
    public static final class SendConfigRequestLambda extends Lambda implements Function0 {
        final ApiRequest request;

        final Context context;

        final Callback callback;

        public SendConfigRequestLambda(ApiRequest request, Context context, Callback callback) {
            super(0);
            this.request = request;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Object invoke() {
            getUpdateMessage();
            return Unit.INSTANCE;
        }

        public final void getUpdateMessage() {
            // The old token interceptor is removed by tag first, so repeated retries do not stack
            // several token headers on the same ApiRequest.
            this.request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
            this.request.addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(this.context)));
            ApiRequest request = this.request;
            Context context = this.context;
            Callback callback = this.callback;
            VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
            RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(context);

            // Without a request queue the resend is only logged and the callback is never called.
            if(requestQueue == null) {
                    volleyNetworkUtil.getNetworkLog().info("requestQueue is null");

            }else {
            volleyNetworkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
                volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + request.getUrl());
                volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
                volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
                volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil header >>> " + request.getHeaders());
                volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
                byte[] requestBodyByteArray = request.getRequestBodyByteArray();
                if (requestBodyByteArray != null) {
                    volleyNetworkUtil.getNetworkLog().info(new String(requestBodyByteArray, Charset.forName("UTF-8")) + "\n\n");
                }
                volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
               volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
                volleyNetworkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
                // ConfigErrorListener receives a null retryAction here, so this resend cannot
                // trigger a further refresh-and-retry cycle.
                TBCBaseVolleyRequest req = new TBCBaseVolleyRequest(request, new RetryResponseListener(callback), new ConfigErrorListener(request, null, context, callback));
                // Zero retries and zero backoff mean Volley makes one attempt within the timeout;
                // the only resend is the token-refresh path.
                req.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0.0f));
                // Caching is off so every config check reaches the server instead of being served
                // from Volley's cache.
                req.setShouldCache(false);


                // Cancels queued or in-flight requests carrying this request's tag before adding
                // the new one.
                volleyNetworkUtil.cancelAll(context, req.getTag().toString());
                volleyNetworkUtil.prepareRequest(request, false);
               requestQueue.add(req);
            }
        }
    }

    private ConfigUpdater() {
    }

    /**
     * Static bridges called from the nested classes. isNewerVersion and isVersionOutdated both end
     * in compareVersionStrings, so they always return the same answer for the same input.
     */
    public static final String getInstalledVersionName(ConfigUpdater configUpdater, Context context) {
        return configUpdater.readVersionName(context);
    }

    public static final void setUpdateState(ConfigUpdater configUpdater, UpdateState state) {
        updateState = state;
    }

    public static final boolean isNewerVersion(ConfigUpdater configUpdater, Context context, String versionString) {
        return configUpdater.compareVersionStrings(context, versionString);
    }

    /**
     * Returns whether a stored state existed and was delivered, from notifyUpdateStateListener.
     */
    public static final boolean notifyUpdateState(ConfigUpdater configUpdater, UpdateCallback callback) {
        return configUpdater.notifyUpdateStateListener(callback);
    }

    public static final void clearSplashCache(ConfigUpdater configUpdater, Context context) {
        configUpdater.clearSplashCacheForContext(context);
    }

    public static final boolean isVersionOutdated(ConfigUpdater configUpdater, Context context, String versionString) {
        return configUpdater.isVersionNewer(context, versionString);
    }

    public final boolean hasUpdateState() {
        return updateState != null;
    }

    /**
     * Defaults-style overload driven by a bit mask: bit 2 substitutes a 30000 ms timeout and bit 4
     * a null callback, while obj is ignored. For example, mask 6 calls fetchConfig(context, 30000,
     * null).
     */
    public static void fetchConfig(ConfigUpdater configUpdater, Context context, int i, UpdateCallback updateCallback, int i2, Object obj) {
        configUpdater.fetchConfig(context, (i2 & 2) != 0 ? 30000 : i, (i2 & 4) != 0 ? null : updateCallback);
    }

    /**
     * The lock covers only the state check and the enqueue, not the response, which arrives later
     * through Volley's listeners. Two calls made before the first answer both reach
     * sendConfigRequest with no state yet.
     */
    public final void fetchConfig(Context context, int timeout, UpdateCallback callback) {
        synchronized (this) {
           instance.sendConfigRequest(context, timeout, callback);
            Unit unit = Unit.INSTANCE;
        }
    }

    private final void sendConfigRequest(Context context, int timeout, UpdateCallback listener) {
        // A stored state short-circuits the whole request; the listener is answered from it
        // synchronously.
        if (!notifyUpdateStateListener(listener)) {
            // Only the application context is kept, and only weakly, for the response path. The
            // original context still goes to the retry lambda and the error listener.
            WeakReference contextRef = new WeakReference(context.getApplicationContext());
            Callback callback = new ConfigCallback(contextRef, listener);
            VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
            ApiRequest request = new ConfigRequest(timeout);
            Function0 sendRequest = new SendConfigRequestLambda(request, context, callback);
            RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(context);
            if (requestQueue == null) {
                volleyNetworkUtil.getNetworkLog().info("requestQueue is null");
                return;
            }
            volleyNetworkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + request.getUrl());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil header >>> " + request.getHeaders());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
            byte[] requestBodyByteArray = request.getRequestBodyByteArray();
            if (requestBodyByteArray != null) {
                volleyNetworkUtil.getNetworkLog().info(new String(requestBodyByteArray, Charset.forName("UTF-8")) + "\n\n");
            }
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
            volleyNetworkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
            // SessionErrorListener receives sendRequest as its retry action, which is how a 401 on
            // this first request leads to a resend with a refreshed token.
            TBCBaseVolleyRequest req = new TBCBaseVolleyRequest(request, new ConfigResponseListener(callback), new SessionErrorListener(request, sendRequest, context, callback));
            req.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0.0f));
            req.setShouldCache(false);
            volleyNetworkUtil.cancelAll(context, req.getTag().toString());
            volleyNetworkUtil.prepareRequest(request, false);
            requestQueue.add(req);
        }
    }

    /**
     * Returns true whenever any state is stored, even when the callback is null and nothing gets
     * called. UpdateAvailable states go to onUpdateState, and NoUpdate goes to onComplete.
     */
    private final boolean notifyUpdateStateListener(UpdateCallback callback) {
        if (hasUpdateState()) {
            if (updateState instanceof ConfigUpdater.UpdateState.UpdateAvailable) {
                UpdateState state = updateState;
                if (!(state == null || callback == null)) {
                    callback.onUpdateState(state);
                }
            } else if (callback != null) {
                callback.onComplete();
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing for a null context, which onFail can pass when the weak reference has been
     * cleared.
     */
    private final void clearSplashCacheForContext(Context context) {
        if (context != null) {
            AppVersionLifecycleDelegate.INSTANCE.startMonitoring(context);
        }
    }

    private final boolean isVersionNewer(Context context, String versionString) {
        return compareVersionStrings(context, versionString);
    }

    // True when versionString is higher than the installed version, comparing dot-separated numeric parts
    private final boolean compareVersionStrings(Context context, String versionString) {
        String installedVersionName = readVersionName(context);
        if (installedVersionName != null) {
            List<String> installedParts = StringsKt.split(installedVersionName, new String[]{"."}, false, 0);
            int index = 0;
            try {
                for (String versionPart : StringsKt.split(versionString, new String[]{"."}, false, 0)) {
                    int installedPart = index < installedParts.size() ? Integer.parseInt(installedParts.get(index)) : 0;
                    if (Integer.parseInt(versionPart) > installedPart) {
                        return true;
                    }
                    if (Integer.parseInt(versionPart) < installedPart) {
                        return false;
                    }
                    index++;
                }
            } catch (NumberFormatException e1) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns null when the package lookup fails, and otherwise returns whatever versionName the
     * package reports.
     */
    private final String readVersionName(Context context) {
        String versionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            Logger.Companion.create("StorySceneMediaSealItemSingleSizeDeserializer").logThrowable(e1);
            versionName = null;
        }
        return versionName;
    }

    /**
     * Result of a config check. required is true for both UpdateAvailable kinds and false for
     * NoUpdate.
     */
    public abstract static class UpdateState implements Serializable {
        private final boolean required;

        /**
         * Carries the same data as OptionalUpdate; only the class tells listeners the update
         * cannot be skipped.
         */
        public static final class ForcedUpdate extends UpdateState.UpdateAvailable {
            public ForcedUpdate(String updateMessage, String deepLinkUrl) {
                super(updateMessage, deepLinkUrl);
            }
        }

        public static final class NoUpdate extends UpdateState {
            public NoUpdate() {
                super(false, null);
            }
        }

        public static final class OptionalUpdate extends UpdateState.UpdateAvailable {
            public OptionalUpdate(String updateMessage, String deepLinkUrl) {
                super(updateMessage, deepLinkUrl);
            }
        }

        public static class UpdateAvailable extends UpdateState {
            /**
             * Filled from the config's getStoreUrl.
             */
            private final String targetMarketAppUrl;

            /**
             * Built from R.string.app_update_message with the installed version name as its
             * argument.
             */
            private final String updateMessage;

            public UpdateAvailable(String updateMessage, String targetMarketAppUrl) {
                super(true, null);
                this.updateMessage = updateMessage;
                this.targetMarketAppUrl = targetMarketAppUrl;
            }

            public final String getUpdateMessage() {
                return this.updateMessage;
            }

            public final String getTargetMarketAppUrl() {
                return this.targetMarketAppUrl;
            }
        }

        private UpdateState(boolean required) {
            this.required = required;
        }

        /**
         * Public route used by the subclasses; the marker argument is ignored and callers pass
         * null.
         */
        public UpdateState(boolean required, DefaultConstructorMarker marker) {
            this(required);
        }
    }
}
