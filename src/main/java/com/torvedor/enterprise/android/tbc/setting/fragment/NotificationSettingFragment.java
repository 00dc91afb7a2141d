/*
 * Shows a list of notification preference toggles, stores each change on the device and sends the
 * full updated preference set to the server. On resume and on a reader logout event,
 * reloadPreferences loads the preferences into a shared NotificationPreferenceControl and pushes
 * them into the adapter. A toggle reaches the adapter's change listener, which calls
 * savePreference and then updatePreference; updatePreference changes the control, sends the token
 * request and refreshes the adapter. The request is logged, wrapped in a TBCBaseVolleyRequest and
 * queued, and a retry closure can re-add the login token and send it again.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.utils.ui.DividerDrawable;
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration;
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView;
import com.torvedor.enterprise.android.tbc.common.utils.ui.animActionBar.AnimActionBar;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.notifications.NotificationHelper;
import com.torvedor.enterprise.android.tbc.notifications.request.NotificationTokenRequest;
import com.torvedor.enterprise.android.tbc.setting.adapter.NotificationSettingAdapter;
import com.torvedor.enterprise.android.tbc.setting.entity.NotificationPreference;
import com.torvedor.enterprise.android.tbc.setting.entity.NotificationPreferenceControl;
import com.tbcstory.app.android.R;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * - Listen to changes of enabled notification options and save
 */
public final class NotificationSettingFragment extends BaseFragment {
    // region variables
    private final Lazy settingNotificationViewAdapter$delegate = LazyKt.lazy(new AdapterInitializer());
    /**
     * Created on first use through the factory singleton; kotlin Lazy then returns the same
     * control on every later call, so reloadPreferences, updatePreference and
     * sendNotificationTokenRequest all read and change one shared preference state.
     */
    private final Lazy notificationPreferenceControl$delegate = LazyKt.lazy(NotificationPreferenceControlFactory.INSTANCE);

    /**
     * Bound in initViews and set up in setupViews, so initViews must run first or these fields are
     * null.
     */
    private RecyclerView rvSettingNotificationItemList;
    private AnimActionBar vAnimActionBar;
    // endregion

    // region override fragment methods
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers so onReaderLogoutEvent receives events; it must be paired with the unregister
        // in onDestroyView, because registering the same subscriber twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so no logout event reloads preferences into a
        // list whose view is gone; the cached view references are then dropped.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the list reflects changes made while the fragment was
        // paused, such as on return from the settings screen opened by the adapter's
        // go-to-settings action.
        reloadPreferences();
    }

    @Override
    protected void initViews(View rootView) {
        // The casts assume the layout from getLayoutResId holds an AnimActionBar and a
        // RecyclerView under these ids; a different view type throws ClassCastException here.
        View view = rootView.findViewById(R.id.vAnimActionBar);
        vAnimActionBar = (AnimActionBar) view;

        view = rootView.findViewById(R.id.rvSettingNotificationItemList);
        rvSettingNotificationItemList = (RecyclerView) view;
    }

    @Override
    protected void setupViews() {
        final Context context = getContext();
        // Without a context setupViews returns early, and the title, list adapter, decorations and
        // back action are never set.
        if (context == null) {
            return;
        }

        vAnimActionBar.setTitle(getString(R.string.settings_notification_title));
        // Forwards the title scroll alpha to the screen's action bar, so its title fades in as the
        // page title scrolls away.
        vAnimActionBar.setOnPageTitleScrollListener(
                new AnimActionBar.OnPageTitleScrollListener() {
                    @Override
                    public void onScroll(float alpha) {
                        TBCActionBarView actionBar = getActionBarView();
                        if (actionBar != null) {
                            actionBar.setTitleAlpha(alpha);
                        }

                        // Exact float comparison: the bar collapses only when alpha is exactly
                        // 1.0, so a value such as 0.999 leaves it expanded.
                        if (alpha == 1.0f) {
                            vAnimActionBar.setExpanded(false, true);
                        }
                    }
                });

        rvSettingNotificationItemList.setLayoutManager(new LinearLayoutManager(context));
        // Getting the adapter here is its first use, which makes AdapterInitializer build it and
        // attach the settings and preference-change listeners.
        rvSettingNotificationItemList.setAdapter(getSettingNotificationViewAdapter());
        rvSettingNotificationItemList.addItemDecoration(new EdgeItemDecoration(
                null,
                new Function1<EdgeItemDecoration.DecorationGroup, Unit>() {
                    @Override
                    public Unit invoke(EdgeItemDecoration.DecorationGroup group) {
                        // One matcher instance serves all three item-row decorations added below.
                        ItemViewMatcher itemMatcher = new ItemViewMatcher();

                        // The context was checked for null at the top of setupViews and is final,
                        // so this check always passes here.
                        if (context != null) {
                            // Item rows get 20dp of space at the default position, a divider drawn
                            // in the divider colour and 20dp at START; header rows get 30dp at
                            // START and 5dp at the default position.
                            group.addSpace(
                                    context
                                            .getResources()
                                            .getDimensionPixelSize(R.dimen.general_padding_20dp),
                                    itemMatcher,
                                    EdgeItemDecoration.Decoration.Companion.getDefaultPosition());

                            group.addDrawable(
                                    (Drawable) (new DividerDrawable(
                                            context,
                                            ContextCompat.getColor(context, R.color.background_color_divider))),
                                    itemMatcher,
                                    EdgeItemDecoration.Decoration.Companion.getDefaultPosition());
                            group.addSpace(
                                    context.getResources().getDimensionPixelSize(R.dimen.general_padding_20dp),
                                    itemMatcher,
                                    EdgeItemDecoration.Decoration.DecorationPosition.START);
                            // Header rows get their own spacing so each group's title sits apart
                            // from the item rows of the group above it.
                            HeaderViewMatcher headerMatcher = new HeaderViewMatcher();

                            group.addSpace(
                                    context.getResources().getDimensionPixelSize(R.dimen.general_padding_30dp),
                                    headerMatcher,
                                    EdgeItemDecoration.Decoration.DecorationPosition.START);
                            group.addSpace(
                                    context.getResources().getDimensionPixelSize(R.dimen.general_padding_5dp),
                                    headerMatcher,
                                    EdgeItemDecoration.Decoration.Companion.getDefaultPosition());
                        }

                        return Unit.INSTANCE;
                    }
                }));

        TBCActionBarView actionBarView = getActionBarView();
        if (actionBarView != null) {
            // A click on any action bar item, whatever its position, acts as the back button; long
            // clicks and title clicks do nothing.
            actionBarView.setOnActionBarItemClickListener(
                    new ItemActionListener() {
                        @Override
                        public void onItemClick(View button, int position) {
                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity != null) {
                                fragmentActivity.onBackPressed();
                            }
                        }

                        @Override
                        public void onItemLongClick(View button, int position) {
                        }

                        @Override
                        public void onTextClick(TextView titleView) {
                        }
                    });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_setting_notification;
    }

    /**
     * Runs on the main thread because it updates the adapter; the list is rebuilt from the control
     * after a reader logs out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onReaderLogoutEvent(ReaderLogoutEvent readerLogoutEvent) {
        reloadPreferences();
    }

    /**
     * Loads the current preferences into the control, then hands its list to the adapter. init
     * must come first so getNotificationPreferences returns the freshly loaded values rather than
     * stale ones.
     */
    private void reloadPreferences() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        getNotificationPreferenceControl().init(context);
        getSettingNotificationViewAdapter().updatePreferences(getNotificationPreferenceControl().getNotificationPreferences());
    }

    /**
     * Stores the single changed preference in AppPreferences; it does nothing when the fragment is
     * detached.
     */
    private void savePreference(NotificationPreference preference) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        AppPreferences.instance.setNotificationPreference(context, preference);
    }

    /**
     * The control is updated before the request is built, so the request carries the new value;
     * the adapter is refreshed last so the list shows the control's state after the change.
     */
    private void updatePreference(NotificationPreference preference) {
        getNotificationPreferenceControl().updateNotificationPreference(preference);

        sendNotificationTokenRequest();

        getSettingNotificationViewAdapter().updatePreferences(getNotificationPreferenceControl().getNotificationPreferences());
    }
    // endregion

    // region public/private methods

    private void sendNotificationTokenRequest() {
        // A detached fragment sends nothing; the change stays saved locally and in the control.
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // The request takes the control's preference list at the moment it is built, so a later
        // toggle needs a new request.
        final ApiRequest request = new NotificationTokenRequest(
                context,
                getNotificationPreferenceControl().getNotificationPreferences());

        // Both onRespond and onFail are empty, so the request's outcome changes neither the list
        // nor the stored preferences.
        final VolleyNetworkUtil.Callback<Object> callback = new TokenRequestCallback();

        final VolleyNetworkUtil volleyUtil = VolleyNetworkUtil.INSTANCE;
        // Retry closure passed to SessionErrorListener below; invoking it adds the current login
        // token and queues the same ApiRequest again.
        Function0<Unit> sendAction = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                resend();
                return Unit.INSTANCE;
            }

            private void resend() {
                // Replace any previous token header with the current login token before resending
                request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
                request.addHeaderInterceptor(
                        new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));

                // The queue is fetched again at retry time; if it is null the retry is only logged
                // and nothing is sent.
                RequestQueue requestQueue = volleyUtil.getRequestQueue(context);
                if (requestQueue == null) {
                    volleyUtil.
                            getNetworkLog().
                            debug("requestQueue is null");
                } else {
                    volleyUtil.
                            getNetworkLog()
                            .debug("==================================Start Request==================================\n\n");
                    volleyUtil.
                            getNetworkLog()
                            .debug("VolleyNetworkUtil url >>> " + request.getUrl());
                    volleyUtil.
                            getNetworkLog()
                            .debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
                    volleyUtil.
                            getNetworkLog()
                            .debug("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
                    volleyUtil.
                            getNetworkLog()
                            .debug("VolleyNetworkUtil header >>> [hidden]");
                    // This concatenates the byte array object itself, not its text; the readable
                    // body is logged just below when it is present.
                    volleyUtil.
                            getNetworkLog()
                            .debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());

                    byte[] byteArray = request.getRequestBodyByteArray();
                    if (byteArray != null) {
                        VolleyNetworkUtil.
                                INSTANCE
                                .getNetworkLog().
                                debug(new String(byteArray, Charsets.UTF_8) + "\n\n");
                    }
                    volleyUtil.
                            getNetworkLog()
                            .debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
                    volleyUtil.
                            getNetworkLog()
                            .debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
                    volleyUtil
                            .getNetworkLog()
                            .debug("==================================End Request==================================\n\n");
                    // The resent request uses SessionRequestErrorListener with a null retryAction,
                    // so the 401 auto-login branch in onErrorResponse cannot be taken and a second
                    // 401 goes straight to dispatchError, which stops endless login and retry
                    // loops.
                    TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(
                            request,
                            new SessionRequestSuccessListener(callback),
                            new SessionRequestErrorListener(request, null, context, callback));
                    // Volley's DefaultRetryPolicy takes timeout, maximum retries and backoff
                    // multiplier; 0 retries and 0 backoff mean one attempt, with only the session
                    // retry path resending.
                    volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0));
                    volleyRequest.setShouldCache(false);
                    // Cancels requests still queued under the same tag before adding this one, so
                    // quick successive toggles leave only the latest preference set in flight.
                    String requestTag = volleyRequest.getTag().toString();
                    volleyUtil.cancelAll(context, requestTag);
                    // Called before queueing so the request is prepared for sending; the false
                    // flag is passed through as it stands.
                    volleyUtil.prepareRequest(request, false);
                    requestQueue.add(volleyRequest);
                }
            }
        };

        // First send: the same logging and queueing steps as the retry, except for which listeners
        // are attached.
        RequestQueue requestQueue = volleyUtil.getRequestQueue(context);
        if (requestQueue == null) {
            volleyUtil.
                    getNetworkLog().
                    debug("requestQueue is null");
        } else {
            volleyUtil.
                    getNetworkLog()
                    .debug("==================================Start Request==================================\n\n");
            volleyUtil.
                    getNetworkLog()
                    .debug("VolleyNetworkUtil url >>> " + request.getUrl());
            volleyUtil.
                    getNetworkLog()
                    .debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
            volleyUtil.
                    getNetworkLog()
                    .debug("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
            volleyUtil.
                    getNetworkLog()
                    .debug("VolleyNetworkUtil header >>> [hidden]");
            volleyUtil.
                    getNetworkLog()
                    .debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());

            byte[] byteArray = request.getRequestBodyByteArray();
            if (byteArray != null) {
                VolleyNetworkUtil.
                        INSTANCE
                        .getNetworkLog().
                        debug(new String(byteArray, Charsets.UTF_8) + "\n\n");
            }
            volleyUtil.
                    getNetworkLog()
                    .debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
            volleyUtil.
                    getNetworkLog()
                    .debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
            volleyUtil
                    .getNetworkLog()
                    .debug("==================================End Request==================================\n\n");
            // Successes go to TokenRequestSuccessListener; errors go to SessionErrorListener,
            // which receives sendAction for resending after a session error.
            TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(
                    request,
                    new TokenRequestSuccessListener(callback),
                    new SessionErrorListener(
                            request,
                            sendAction,
                            context,
                            callback));
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0));
            volleyRequest.setShouldCache(false);
            String requestTag = volleyRequest.getTag().toString();
            volleyUtil.cancelAll(context, requestTag);
            volleyUtil.prepareRequest(request, false);
            requestQueue.add(volleyRequest);
        }
    }

    @Override
    public String getScreenName() {
        // Looks up this screen's name in the app configuration; a missing entry yields an empty
        // string, not null.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getSettingNotificationScreenKey());
        if (screenName == null) {
            screenName = "";
        }

        return screenName;
    }
    // endregion

    // region get/set methods

    private NotificationSettingAdapter getSettingNotificationViewAdapter() {
        // The first call builds the adapter through AdapterInitializer; later calls return that
        // same instance.
        return (NotificationSettingAdapter) this.settingNotificationViewAdapter$delegate.getValue();
    }

    private NotificationPreferenceControl getNotificationPreferenceControl() {
        return (NotificationPreferenceControl) this.notificationPreferenceControl$delegate.getValue();
    }
    // endregion

    // region private class

    private static final class ItemViewMatcher implements EdgeItemDecoration.DecorationFilter {

        @Override
        public boolean shouldDecorate(int position, View view, RecyclerView parent, RecyclerView.State itemState) {
            // Reads the view type from the adapter's static registry by adapter position, so the
            // result depends on the rows the adapter currently lists.
            int type = NotificationSettingAdapter.registry.getViewTypeAt(position);

            // Only the four toggle row types count as items; any other type, such as a header,
            // gets no item spacing or divider.
            return type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_ITEM_VIEW.getType()
                    || type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_ITEM_VIEW.getType()
                    || type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_NEW_STORY_ITEM_VIEW.getType()
                    || type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_PROMOTION_ITEM_VIEW.getType();
        }

        ItemViewMatcher() {
            super();
        }
    }

    private static final class HeaderViewMatcher implements EdgeItemDecoration.DecorationFilter {

        @Override
        public boolean shouldDecorate(int position, View view, RecyclerView parent, RecyclerView.State itemState) {
            // Same registry lookup as the item matcher, but it matches the three section header
            // types.
            int type = NotificationSettingAdapter.registry.getViewTypeAt(position);

            return type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_HEADER_VIEW.getType()
                    || type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_HEADER_VIEW.getType()
                    || type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_HEADER_VIEW.getType();
        }

        HeaderViewMatcher() {
            super();
        }
    }

    /**
     * Both handlers are empty, so a success or failure of the token request is not acted on here.
     */
    private static final class TokenRequestCallback extends TBCBaseNetworkUtilCallback<Object> {

        @Override
        public void onRespond(Object response) {
        }

        @Override
        public void onFail(NetworkError2 error) {
        }
    }

    /**
     * Logs the raw response, parses it with the story Gson and passes the result to the callback.
     * A null response is logged but reaches neither onRespond nor onFail.
     */
    static final class TokenRequestSuccessListener implements Response.Listener<String> {
        final VolleyNetworkUtil.Callback callback;

        @Override
        public void onResponse(String response) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil json >>> " + response);
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");
            if (response != null) {
                VolleyNetworkUtil volleyUtil = VolleyNetworkUtil.INSTANCE;
                VolleyNetworkUtil.Callback responseCallback = callback;
                try {
                    // With a TypeToken of Object, Gson builds a generic tree of maps, lists and
                    // primitives instead of a typed model.
                    Object result = volleyUtil.getStoryGson().fromJson(response, (new TokenRequestResponseType()).getType());
                    if (responseCallback != null) {
                        responseCallback.onRespond(result);
                    }
                } catch (Exception e) {
                    volleyUtil.getNetworkLog().logThrowable((Throwable) e);
                    if (responseCallback != null) {
                        responseCallback.onFail((NetworkError2) new NetworkError2.UnknownError());
                    }
                }
            }
        }

        TokenRequestSuccessListener(VolleyNetworkUtil.Callback callback) {
            super();
            this.callback = callback;
        }
    }

    /**
     * Subclassing TypeToken anonymously captures the generic type; here it is plain Object.
     */
    static final class TokenRequestResponseType extends TypeToken<Object> {
        TokenRequestResponseType() {
            super();
        }
    }

    /**
     * Turns a Volley error into a NetworkError2 and reports it, first trying a silent re-login and
     * retry when the server answers 401.
     */
    static final class SessionRequestErrorListener implements Response.ErrorListener {
        final ApiRequest request;
        final Function0 retryAction;
        final Context context;
        final VolleyNetworkUtil.Callback callback;

        @Override
        public void onErrorResponse(final VolleyError errorMsg) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug(
                    "==================================Start Response==================================\n\n"
            );
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug(
                    "VolleyNetworkUtil onErrorResponse >>> errorMsg: " + errorMsg
            );
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug(
                    "==================================End Response=================================="
            );

            Integer statusCode;
            NetworkResponse networkResponse;
            // The status code stays null when Volley has no network response, for example on a
            // timeout, and then the auto-login branch is skipped.
            if (errorMsg != null && (networkResponse = errorMsg.networkResponse) != null) {
                statusCode = networkResponse.statusCode;
            } else {
                statusCode = null;
            }

            // All four must hold: HTTP 401, the request may trigger a session expiry, a cached
            // login exists and a retry action was supplied. Example: a 401 on the resent request
            // has a null retryAction, so it falls through to dispatchError.
            if (Integer.valueOf(401).equals(statusCode) && request.getCanTriggerSessionExpired()
                    && LoginManager.INSTANCE.hasCachedLogin(context) && retryAction != null) {
                // Log in again with the cached login, then retry the request
                LoginManager.INSTANCE.autoLogin(context, new LoginManager.AutoLoginCallback() {
                    @Override
                    public void onAutoLoginSuccess() {
                        retryAction.invoke();
                    }

                    @Override
                    public void onAutoLoginFailed(NetworkError2 error) {
                        // A failed re-login reports the original Volley error, not the login error
                        // it received.
                        dispatchError(errorMsg);
                    }
                });
            } else if (errorMsg != null) {
                dispatchError(errorMsg);
            }
        }

        /**
         * Classifies the error in a fixed order: a connection error or timeout first, then a body
         * holding a known error field, then any HTTP status, otherwise unknown.
         */
        private void dispatchError(VolleyError errorMsg) {
            boolean hasErrorKey = false;
            boolean canTriggerSessionExpired = request.getCanTriggerSessionExpired();
            boolean isConnectionError = errorMsg instanceof NetworkError || errorMsg instanceof TimeoutError;
            boolean hasStatusCode = errorMsg.networkResponse != null;

            NetworkResponse networkResponse = errorMsg.networkResponse;
            byte[] data;
            if (networkResponse != null) {
                data = networkResponse.data;
            } else {
                data = null;
            }

            // The body is checked for any field name in ErrorResponse's list; a body that is not
            // valid JSON is logged and treated as having no such field.
            if (data != null) {
                String jsonString = new String(data, Charsets.UTF_8);
                String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
                try {
                    JSONObject json = new JSONObject(jsonString);
                    for (String key : errorKeys) {
                        if (json.has(key)) {
                            hasErrorKey = true;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                }
            }

            NetworkError2 errorResult;
            // Example: a timeout becomes ConnectionError even if a body exists; a 500 whose JSON
            // holds an error field becomes ServerError; a 500 with non-JSON text becomes
            // SystemError(500); no response and no connection error gives UnknownError.
            if (isConnectionError) {
                errorResult = (NetworkError2) (new NetworkError2.ConnectionError());
            } else if (hasErrorKey) {
                NetworkResponse response = errorMsg.networkResponse;
                byte[] errorData;
                // hasErrorKey is only set when response data was present, so this check holds
                // whenever the branch is reached.
                if (response == null || (errorData = response.data) == null) {
                    throw new IllegalStateException("data should be present in " + errorMsg + " for TBCServerError");
                }
                String errorJson = new String(errorData, Charsets.UTF_8);
                try {
                    ErrorResponse errorResponse = (ErrorResponse) VolleyNetworkUtil.INSTANCE.getErrorGson().fromJson(errorJson, ErrorResponse.class);
                    errorResult = (NetworkError2) (new NetworkError2.ServerError(errorResponse));
                } catch (Exception e) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                    errorResult = (NetworkError2) (new NetworkError2.UnknownError());
                }
            } else if (hasStatusCode) {
                NetworkResponse response = errorMsg.networkResponse;
                if (response == null) {
                    throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                }

                errorResult = (NetworkError2) (new NetworkError2.SystemError(response.statusCode));
            } else {
                errorResult = (NetworkError2) (new NetworkError2.UnknownError());
            }

            // For requests that may trigger a session expiry, an error whose code is 401 goes to
            // onSessionExpired and returns, so onFail is not also called for it.
            if (canTriggerSessionExpired) {
                if (Integer.valueOf(401).equals(errorResult.getErrorCode())) {
                    if (callback != null) {
                        callback.onSessionExpired(errorResult);
                    }

                    return;
                }
            }

            if (callback != null) {
                callback.onFail(errorResult);
            }
        }

        /**
         * retryAction may be null, which disables the auto-login retry in onErrorResponse.
         */
        SessionRequestErrorListener(ApiRequest request, Function0 retryAction, Context context, VolleyNetworkUtil.Callback callback) {
            this.request = request;
            this.retryAction = retryAction;
            this.context = context;
            this.callback = callback;
        }
    }

    /**
     * Generic type holder for the resent request's response, also resolving to plain Object.
     */
    static final class SessionRequestResponseType extends TypeToken<Object> {
        SessionRequestResponseType() {
        }
    }

    /**
     * Same steps as TokenRequestSuccessListener: a null response is ignored, a parse failure
     * reports UnknownError; it serves the request resent by sendAction.
     */
    static final class SessionRequestSuccessListener implements Response.Listener<String> {
        final VolleyNetworkUtil.Callback callback;

        @Override
        public void onResponse(String response) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil json >>> " + response);
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");
            if (response != null) {
                VolleyNetworkUtil volleyUtil = VolleyNetworkUtil.INSTANCE;
                VolleyNetworkUtil.Callback responseCallback = callback;
                try {
                    Object result = volleyUtil.getStoryGson().fromJson(response, (new SessionRequestResponseType()).getType());
                    if (responseCallback != null) {
                        responseCallback.onRespond(result);
                    }
                } catch (Exception e) {
                    volleyUtil.getNetworkLog().logThrowable((Throwable) e);
                    if (responseCallback != null) {
                        responseCallback.onFail((NetworkError2) new NetworkError2.UnknownError());
                    }
                }
            }
        }

        SessionRequestSuccessListener(VolleyNetworkUtil.Callback callback) {
            super();
            this.callback = callback;
        }
    }

    /**
     * Singleton creator passed to LazyKt.lazy; each invoke returns a new control, but the
     * fragment's Lazy calls it once.
     */
    static final class NotificationPreferenceControlFactory implements Function0<NotificationPreferenceControl> {
        public static final NotificationPreferenceControlFactory INSTANCE = new NotificationPreferenceControlFactory();

        @Override
        public NotificationPreferenceControl invoke() {
            return createControl();
        }

        public final NotificationPreferenceControl createControl() {
            return new NotificationPreferenceControl();
        }

        NotificationPreferenceControlFactory() {
            super();
        }
    }

    /**
     * Non-static inner class so the adapter's listeners can call the fragment's own methods; it
     * runs when the adapter is first fetched.
     */
    private final class AdapterInitializer implements Function0<NotificationSettingAdapter> {

        @Override
        public NotificationSettingAdapter invoke() {
            return create();
        }

        public final NotificationSettingAdapter create() {
            NotificationSettingAdapter settingAdapter = new NotificationSettingAdapter();
            settingAdapter.setGotoSettingListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    openNotificationSettings();
                    return Unit.INSTANCE;
                }

                private void openNotificationSettings() {
                    // Opens the notification settings through NotificationHelper with this
                    // fragment and a null second argument.
                    NotificationHelper.instance.openSettingsForFragment(NotificationSettingFragment.this, null);
                }
            });
            settingAdapter.setPreferenceChangedListener(new NotificationSettingAdapter.OnPreferenceChangedListener() {
                @Override
                public void onPreferenceChanged(NotificationPreference preference) {
                    // The preference is stored on the device before the control and server are
                    // updated, so it survives even if the fragment detaches before the request is
                    // sent.
                    savePreference(preference);
                    updatePreference(preference);
                }
            });
            return settingAdapter;
        }

        AdapterInitializer() {
            super();
        }
    }

    // endregion

    // region view cache
    private HashMap viewCache;

    /**
     * Returns a view by id, looking it up in the fragment's root view on a miss and storing the
     * result. It returns null when the fragment has no view yet; a stored null lookup is retried
     * on the next call.
     */
    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View v = (View) this.viewCache.get(id);
        if (v == null) {
            v = this.getView();
            if (v == null) {
                return null;
            }

            v = v.findViewById(id);
            this.viewCache.put(id, v);
        }

        return v;
    }

    @Override
    public void clearViewCache() {
        // Clears the references so views from a destroyed view hierarchy are not returned after
        // the view is recreated; the map itself is kept for reuse.
        if (viewCache != null) {
            this.viewCache.clear();
        }
    }
    // endregion
}
