package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment;
import com.torvedor.enterprise.android.tbc.base.contract.ViewContract;
import com.torvedor.enterprise.android.tbc.chat.view.PageIndicator;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;
import com.torvedor.enterprise.android.tbc.landing.api.request.LandingRequest;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.mainlanding.adapter.LandingPagerAdapter;
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryAPIDataRequest;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryAPIData;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingType;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.torvedor.enterprise.android.tbc.utils.ui.tabselect.TabbarSelector;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

/**
 * Landing screen that pages through story covers in a ViewPager. It auto-advances one page every 3
 * seconds until the last page is reached. When started from a story deep link, it also loads and
 * opens that story. It receives retry and cancel from the general error page.
 */
public final class MainLandingFragment extends StoryBaseFragment implements GeneralErrorFragment.ResultListener {

    public static final Factory factory = new Factory(null);

    /**
     * Cleared and refilled on each landing response. Its size is the count shown in the title and
     * the bound used by the indicator listener.
     */
    private List<LandingInfo.LandingInfoSealedItem> landingItems = new ArrayList<>();
    /**
     * Page number passed to the title string. It starts at 1, so the first title reads page 1
     * before any scroll.
     */
    private int currentPage = 1;
    private int indicatorHeight;
    private ViewPager storyCoverPager;
    private PageIndicator pageIndicator;
    private View indicatorContainer;
    private LandingPagerAdapter adapter;
    private TBCTextView titleView;
    private DeepLinkData deeplinkData;
    private OnboardingType onboardingType;
    private QNAAnswer qnaAnswer;
    private StoryCoverFragment.DeepLinkListener callback;
    private HashMap<Integer, View> viewCache;
    /**
     * Indicator listener that keeps the title in step with the scrolled position. It restarts the
     * auto-advance countdown on every scroll, fades the indicator at the last index and toggles
     * the slider arrow.
     */
    private final PageIndicator.OnIndicatorPosChangeListener pageListener = new PageIndicator.OnIndicatorPosChangeListener() {
        @Override
        public void onPositionScrolled(int position, float positionOffset) {
            // This is the item count, not count minus one. With 3 items, positions 0 to 3 all pass
            // the check below.
            int lastIndex = landingItems.size();
            if (currentPage != position && position <= lastIndex) {
                setCurrentPage(position);
            }
            // Restarts the 3-second countdown on every scroll event, so auto-advance fires only
            // after scrolling pauses. A cancelled timer is left alone.
            resumeTimer();
            if (position == lastIndex) {
                // Fades the indicator out as the user drags from the last index. An offset of 0.25
                // gives alpha 0.75.
                setIndicatorAlpha(1 - positionOffset);
            }
            if (adapter != null && adapter.getCount() >= 1) {
                // The arrow is visible for positions inside the adapter and hidden past them. With
                // 3 pages, position 2 shows it and position 3 hides it.
                if (position <= (adapter == null ? 0 : adapter.getCount()) - 1) {
                    LottieAnimationView arrow = (LottieAnimationView) getViewById(R.id.lottieSliderArrow);
                    if (arrow != null) {
                        arrow.setVisibility(View.VISIBLE);
                    }
                } else {
                    LottieAnimationView arrow = (LottieAnimationView) getViewById(R.id.lottieSliderArrow);
                    if (arrow != null) {
                        arrow.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Reaching a position equal to the adapter count cancels the timer. After that,
            // resumeTimer and stopTimer ignore it and only startTimer can restart it.
            if (position == (adapter == null ? 0 : adapter.getCount())) {
                cancelTimer();
            }

        }
    };
    /**
     * NotStart is only the starting value; the timer runs once startTimer is called from
     * onContentReady.
     */
    private TimerState timerState = TimerState.NotStart;
    private final long timerDuration = 3000;
    /**
     * Single-shot 3000 ms countdown; onTick is empty, so the 1000 ms interval has no effect. Each
     * finish advances one page, and advancePage restarts the countdown, chaining until the last
     * page.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(timerDuration, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            advancePage();
        }
    };

    @NonNull
    @Override
    public String getScreenName() {
        // Falls back to an empty name when the config has no entry for the key.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getMainLandingScreenKey());
        return screenName == null ? "" : screenName;
    }

    /**
     * The title is redrawn only when the page actually changes.
     */
    private final void setCurrentPage(int page) {
        if (currentPage != page) {
            currentPage = page;
            updateTitle(page);
        }
    }

    private final void setIndicatorAlpha(float alpha) {
        indicatorContainer.setAlpha(alpha);
    }

    public final void setCallback(StoryCoverFragment.DeepLinkListener callback) {
        this.callback = callback;
    }

    /**
     * Reads the deep link, onboarding type and answer from the arguments. A value that is missing
     * or of another type becomes null instead of throwing.
     */
    protected final void readArguments() {
        // Reset first so a fragment without arguments never reuses an earlier deep link. The
        // onboarding fields keep their previous values in that case.
        deeplinkData = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable deepLinkArgument = arguments.getSerializable(BundleKeys.bundleFactory.getDeepLinkInfoKey());
            deeplinkData = deepLinkArgument instanceof DeepLinkData ? (DeepLinkData) deepLinkArgument : null;

            // These keys must match the ones written by Factory.newInstance.
            Serializable onboardingTypeArgument = arguments.getSerializable("KEY_ONBOARDING_TYPE");
            onboardingType = onboardingTypeArgument instanceof OnboardingType
                    ? (OnboardingType) onboardingTypeArgument : null;

            Serializable answerArgument = arguments.getSerializable("KEY_ONBOARDING_ANSWER");
            qnaAnswer = answerArgument instanceof QNAAnswer ? (QNAAnswer) answerArgument : null;
        }
    }

    @Override
    protected void onContentInflated(@NonNull View rootView) {
        View view = rootView.findViewById(R.id.vIndicatorContainer);
        indicatorContainer = view;
        view = rootView.findViewById(R.id.vpStoryCoverContainer);
        storyCoverPager = (ViewPager) view;
        view = rootView.findViewById(R.id.vpIndicator);
        pageIndicator = (PageIndicator) view;
        titleView = (TBCTextView) rootView.findViewById(R.id.tvIndicatorTitle);
    }

    @Override
    protected void onContentReady() {
        readArguments();

        ((LottieAnimationView) getViewById(R.id.lottieSliderArrow))
                .setImageAssetsFolder("animations/images/");

        // Posted so the indicator container has been measured. Its height is passed into the
        // adapter, so the adapter must be built after this point. The adapter check stops a
        // repeated onContentReady from rebuilding the adapter and requesting landing data again.
        // The context check skips the work if the fragment was detached before the post ran.
        indicatorContainer.post((Runnable) (new Runnable() {
            @Override
            public final void run() {
                if (MainLandingFragment.this.getContext() != null) {
                    indicatorHeight = indicatorContainer.getMeasuredHeight();
                    if (adapter == null) {
                        setupAdapter();
                        loadLanding();
                    }
                }
            }
        }));

        // Reports the story list screen to analytics according to which child fragment the newly
        // selected cover container shows.
        storyCoverPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) (new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = adapter != null ? adapter.getFragmentAt(position) : null;
                // Only a visible CoverContainerFragment is reported; other pages send nothing.
                if ((fragment != null ? fragment.isVisible() : false)
                        && fragment instanceof CoverContainerFragment) {
                    Fragment secondFragment = kotlin.collections.CollectionsKt.lastOrNull(((CoverContainerFragment) fragment).getChildFragmentManager().getFragments());
                    if (secondFragment instanceof StoryListFragment) {
                        FirebaseAnalytics analytics = MainLandingFragment.this.getAnalytics();
                        if (analytics != null) {
                            analytics.setCurrentScreen((Activity) MainLandingFragment.this.getBaseActivity(), "story list - release", "story list - release");
                        }
                    } else if (secondFragment instanceof ReturnStoryFragment) {
                        FirebaseAnalytics analytics = MainLandingFragment.this.getAnalytics();
                        if (analytics != null) {
                            analytics.setCurrentScreen((Activity) MainLandingFragment.this.getBaseActivity(), "story list - back on", "story list - back on");
                        }
                    } else if (secondFragment instanceof CompletedStoryFragment) {
                        FirebaseAnalytics analytics = MainLandingFragment.this.getAnalytics();
                        if (analytics != null) {
                            analytics.setCurrentScreen((Activity) MainLandingFragment.this.getBaseActivity(), "story list - completed", "story list - completed");
                        }
                    }
                }
            }
        }));
        // The indicator is bound here and again in applyLandingItems once landing data arrives.
        pageIndicator.setViewPager(storyCoverPager);
        pageIndicator.setOnPageChangeListener((PageIndicator
                .OnIndicatorPosChangeListener) pageListener);
        Context context = this.getContext();
        if (context != null) {
            DatabaseHelper.companion.getOrCreate(context).showAllTableRecords();
        }

        // Only the story deep link type with a storyId parameter is acted on; other types are
        // ignored. The story loads independently of the landing request.
        DeepLinkData deepLink = this.deeplinkData;
        if (deepLink != null) {
            DeepLinkData.DeepLinkType deepLinkType = (DeepLinkData.DeepLinkType) kotlin.collections.CollectionsKt.first((List) deepLink.getPathSegments());
            switch (deepLinkType) {
                case story:
                    if (deepLink.getParams().containsKey("storyId")) {
                        String it = (String) deepLink.getParams().get("storyId");
                        if (it != null) {
                            loadStory(it);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ((LottieAnimationView) getViewById(R.id.lottieSliderArrow))
                .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A tap restarts the countdown before advancing, so a tap on the last page still
                // leaves the timer running.
                resumeTimer();
                advancePage();
            }
        }));

        // Unlike resumeTimer, this sets Start even from the Cancel state.
        startTimer();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main_landing;
    }

    private final void setupAdapter() {
        // Creates the adapter once both a context and a fragment manager are available
        final class AdapterSetup extends Lambda implements kotlin.jvm.functions.Function2 {
            @Override
            public Object invoke(Object context, Object fragmentMgr) {
                setup((Context) context, (FragmentManager) fragmentMgr);
                return Unit.INSTANCE;
            }

            public final void setup(@NonNull Context context, @NonNull FragmentManager fragmentMgr) {
                adapter = createAdapter(context, fragmentMgr);
                storyCoverPager.setAdapter((PagerAdapter) adapter);
                // Keeps one page on each side of the current one alive.
                storyCoverPager.setOffscreenPageLimit(1);
            }

            AdapterSetup() {
                // Arity 2: the lambda receives the context and the fragment manager.
                super(2);
            }
        }
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(this.getContext(), this.getFragmentManager(),
                (kotlin.jvm.functions.Function2) new AdapterSetup());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // updateTitle does nothing without a context, so the title is refreshed once the fragment
        // is attached.
        updateTitle(currentPage);
    }

    /**
     * The adapter is sized with the screen width and the measured indicator height. Its back
     * listener steps one page back.
     */
    private final LandingPagerAdapter createAdapter(@NonNull Context context,
                                                    @NonNull FragmentManager fragmentMgr) {
        return new LandingPagerAdapter(fragmentMgr,
                TabbarSelector.ScreenUtil.getScreenWidth(context), indicatorHeight,
                (CoverContainerFragment.BackListener) (new CoverContainerFragment.BackListener() {
            @Override
            public void onBack() {
                // Back from page 0 leaves the pager where it is.
                int pg = storyCoverPager.getCurrentItem() - 1;
                if (pg >= 0) {
                    storyCoverPager.setCurrentItem(pg);
                }
            }
        }), callback, 1, (GeneralErrorFragment.ResultListener) this);
    }

    /**
     * Requests landing items with the current login token and onboarding answers; nothing is sent
     * without a context. The wrapper is built with refreshLoading false, so it hides no progress.
     * A failure is handed to the adapter as page data rather than shown in a dialog.
     */
    private final void loadLanding() {
        Context context = this.getContext();
        if (context != null) {
            final String token = LoginManager.INSTANCE.getToken(context);
            final ApiRequest request = (ApiRequest) (new LandingRequest(onboardingType, qnaAnswer, token));
            Callback callback = (Callback) (new TBCBaseNetworkUtilCallback() {

                @Override
                public void onRespond(Object response) {
                    handleLandingInfo((LandingInfo) response);
                }

                public void handleLandingInfo(@NonNull LandingInfo landingInfo) {

                    // If the adapter already holds page data, such as an error from an earlier
                    // attempt, a new adapter is built before the items are applied.
                    if (adapter != null && adapter.getPageData() != null) {
                        setupAdapter();
                    }

                    List newItems = kotlin.collections.CollectionsKt.toMutableList((Collection) landingInfo.getLandingItemList());
                    landingItems.clear();
                    landingItems.addAll((Collection) newItems);
                    applyLandingItems();
                    updateTitle(currentPage);

                    // The arrow is shown only when the adapter has at least one page.
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            ((LottieAnimationView) getViewById(R.id.lottieSliderArrow))
                                    .setVisibility(View.VISIBLE);
                        } else {
                            ((LottieAnimationView) getViewById(R.id.lottieSliderArrow))
                                    .setVisibility(View.INVISIBLE);
                        }
                    }
                }

                @Override
                public void onFail(@NonNull NetworkError2 error) {
                    // If no adapter exists yet, the error is not shown anywhere.
                    if (adapter != null) {
                        adapter.setPageData(error);
                    }
                }
            });
            BaseActivity activity = this.getBaseActivity();
            Context activityContext = (Context) activity;
            Callback loadingCallback = (Callback) (new LoadingCallbackWrapper(activity, false, callback));
            VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
            // On a 401 with a cached login, RequestErrorListener can run this action to resend the
            // request with a refreshed token.
            Function0 retryAction = (Function0) (new SendLandingRequest(request, activityContext, loadingCallback));
            RequestQueue requestQueue = networkUtil.getRequestQueue(activityContext);
            if (requestQueue == null) {
                networkUtil.getNetworkLog().info("requestQueue is null");
            } else {
                networkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
                networkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + request.getUrl());
                networkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
                networkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
                networkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
                byte[] requestBodyByteArray = request.getRequestBodyByteArray();
                if (requestBodyByteArray != null) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog()
                            .info(new String(requestBodyByteArray, kotlin.text.Charsets.UTF_8) + "\n\n");
                }
                networkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
                networkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
                networkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
                TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(request,
                        (Response.Listener) new LandingResponseListener(loadingCallback),
                        (Response.ErrorListener) new SessionErrorListener(request, retryAction,
                                activityContext, loadingCallback));
                // Uses the request's own timeout with zero Volley retries and zero backoff. Each
                // send is a single attempt, and resends come only from the retry action.
                volleyRequest.setRetryPolicy((RetryPolicy) new DefaultRetryPolicy(request.getTimeout(), 0, 0));
                volleyRequest.setShouldCache(false);
                networkUtil.cancelAll(activityContext, volleyRequest.getTag().toString());
                networkUtil.updateRequestState(request, false);
                requestQueue.add((Request) volleyRequest);
            }
        }
    }

    /**
     * Loads one story for a deep link behind a loading indicator. The wrapper is built with
     * refreshLoading true, so it hides the indicator on response, failure or session expiry.
     * Failures show an error dialog, and a response without story info is ignored.
     */
    private final void loadStory(String storyId) {
        final ApiRequest request = (ApiRequest) (new StoryAPIDataRequest(storyId));
        Callback callback = (Callback) (new Callback() {
            @Override
            public void onRespond(Object response) {
                handleResponse((StoryAPIData) response);
            }

            @Override
            public void onSessionExpired(@NonNull NetworkError2 error) {
                Callback.DefaultImpls.onSessionExpired(this, error);
            }

            public void handleResponse(@NonNull StoryAPIData response) {
                StoryInfo info = response.getStoryInfo();
                if (info != null) {
                    handleStoryInfo(info);
                }

            }

            @Override
            public void onFail(@NonNull NetworkError2 error) {
                showErrorDialog(error);
            }
        });
        this.hideErrorView();
        BaseActivity activity = this.getBaseActivity();
        ((ViewContract) activity).showProgress("");
        Context activityContext = (Context) activity;
        Callback loadingCallback = (Callback) (new StoryCallbackWrapper(activity, true, callback));
        VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
        Function0 retryAction = (Function0) (new SendStoryRequest(request, activityContext, loadingCallback));
        RequestQueue requestQueue = networkUtil.getRequestQueue(activityContext);
        if (requestQueue == null) {
            networkUtil.getNetworkLog().info("requestQueue is null");
        } else {
            networkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
            networkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + request.getUrl());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
            byte[] requestBodyByteArray = request.getRequestBodyByteArray();
            if (requestBodyByteArray != null) {
                VolleyNetworkUtil.INSTANCE.getNetworkLog()
                        .info(new String(requestBodyByteArray, kotlin.text.Charsets.UTF_8) + "\n\n");
            }
            networkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
            networkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
            TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(request,
                    (Response.Listener) new StoryResponseListener(loadingCallback),
                    (Response.ErrorListener) new SessionErrorListener(request, retryAction,
                            activityContext, loadingCallback));
            volleyRequest.setRetryPolicy((RetryPolicy) new DefaultRetryPolicy(request.getTimeout(), 0, 0));
            volleyRequest.setShouldCache(false);
            networkUtil.cancelAll(activityContext, volleyRequest.getTag().toString());
            networkUtil.updateRequestState(request, false);
            requestQueue.add((Request) volleyRequest);
        }
    }

    /**
     * Rebinds the indicator to the pager after the items change. Non-empty data always resets the
     * title to page 1.
     */
    private final void applyLandingItems() {
        if (adapter != null) {
            adapter.setLandingItems(landingItems);
        }
        if (landingItems.size() > 0) {
            setCurrentPage(1);
        }

        pageIndicator.setViewPager(storyCoverPager);
        pageIndicator.setOnPageChangeListener((PageIndicator
                .OnIndicatorPosChangeListener) pageListener);
    }

    /**
     * Passes the page number and item count to the title string; for example, page 2 of 5 passes
     * "2" and "5". An empty item list clears the title. Nothing happens without a context or title
     * view.
     */
    private final void updateTitle(int position) {
        Context context = this.getContext();
        if (context != null) {
            int count = landingItems.size();
            if (count == 0) {
                if (titleView != null) {
                    titleView.setText((CharSequence) "");
                }

            } else {
                if (titleView != null) {
                    titleView.setText((CharSequence) getString(R.string.landing_highlighted_title,
                            String.valueOf(position), String.valueOf(count)));
                }

            }
        }
    }

    @Override
    public void handleStoryInfo(@NonNull StoryInfo storyInfo) {
        super.handleStoryInfo(storyInfo);
        // Cleared after the base handling, so a story opened later from this screen carries no
        // deep link in its intent.
        deeplinkData = null;
    }

    @Override
    public Intent createStoryIntent(@NonNull StoryInfo storyInfo) {
        Intent intent = super.createStoryIntent(storyInfo);
        // Forwards the current deep link to the story screen; the value is null once a deep-linked
        // story has been handled.
        intent.putExtra(BundleKeys.bundleFactory.getDeepLinkInfoKey(), (Serializable) deeplinkData);
        return intent;
    }

    @Override
    public void onRetry(int requestCode, Bundle data) {
        // Request code 1 reloads the landing data; every other code is ignored.
        switch (requestCode) {
            case 1:
                this.loadLanding();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(int requestCode, Bundle data) {
    }

    /**
     * Moves one page forward while the target is below the adapter count. On the last page nothing
     * moves and the countdown is not restarted, so auto-advance stops there. With 4 pages, going
     * from 2 to 3 lands on the last page and hides the indicator.
     */
    private final void advancePage() {
        int pg = storyCoverPager.getCurrentItem() + 1;
        if (pg < (adapter == null ? 0 : adapter.getCount())) {
            storyCoverPager.setCurrentItem(pg);
            pageIndicator.setCurrentItem(pg);
            resumeTimer();
            if (pg == (adapter == null ? 0 : adapter.getCount()) - 1) {
                setIndicatorAlpha(0);
            }
        }
    }

    @Override
    public void onStart() {
        // A cancelled timer stays cancelled when the screen becomes visible again.
        resumeTimer();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Pauses the countdown while hidden; a cancelled state is kept as it is.
        stopTimer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    private final void startTimer() {
        setTimerState(TimerState.Start);
    }

    private final void resumeTimer() {
        if (timerState != TimerState.Cancel) {
            setTimerState(TimerState.Start);
        }
    }

    private final void stopTimer() {
        if (timerState != TimerState.Cancel) {
            setTimerState(TimerState.Stop);
        }
    }

    private final void cancelTimer() {
        setTimerState(TimerState.Cancel);
    }

    /**
     * Finish runs onFinish directly and advances at once. Stop and Cancel both cancel the
     * CountDownTimer and differ only in the stored state: Cancel blocks later resume and stop
     * calls.
     */
    private final void setTimerState(TimerState state) {
        switch (state) {
            case Start:
                countDownTimer.start();
                break;
            case Finish:
                countDownTimer.onFinish();
                break;
            case Stop:
                countDownTimer.cancel();
                break;
            case Cancel:
                countDownTimer.cancel();
                break;
            default:
                break;
        }

        // The state is recorded after acting, so the checks in resumeTimer and stopTimer see the
        // last requested state.
        timerState = state;
    }

    /**
     * Caches view lookups by id. With no root view, this returns null without caching.
     */
    @Override
    public View getViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A lookup that found nothing is stored as null and is therefore searched again on the
        // next call.
        if (view == null) {
            View root = getView();
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so views from a destroyed hierarchy are not returned after the view is
        // recreated.
        clearViewCache();
    }

    /**
     * Cancel is sticky: resumeTimer and stopTimer leave it, and only startTimer moves out of it.
     */
    public enum TimerState {
        NotStart,
        Start,
        Finish,
        Stop,
        Cancel;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Any of the three values may be null; readArguments reads a null back as null.
         */
        @NonNull
        public final MainLandingFragment newInstance(@Nullable DeepLinkData deepLinkData,
                                                     @Nullable OnboardingType onboardingType,
                                                     @Nullable QNAAnswer answer) {
            MainLandingFragment fragment = new MainLandingFragment();
            Bundle args = new Bundle();
            args.putSerializable(BundleKeys.bundleFactory.getDeepLinkInfoKey(), (Serializable) deepLinkData);
            args.putSerializable("KEY_ONBOARDING_TYPE", (Serializable) onboardingType);
            args.putSerializable("KEY_ONBOARDING_ANSWER", (Serializable) answer);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
