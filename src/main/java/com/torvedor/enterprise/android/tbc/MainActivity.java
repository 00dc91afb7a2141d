/*
 * Hosts the home screen: a bottom tab bar whose three tabs swap fragments into one container, plus
 * a profile avatar button. onCreate reads a deep link and a shared URL from the launch extras, and
 * readIntentExtras then turns the deep link into a starting tab or a separate screen, or opens the
 * shared URL in the in-app browser. showTab selects a tab, creates or reuses its cached fragment,
 * hands that fragment the pending deep link and then clears it. Reader login, update and logout
 * events arrive on the main thread and refresh the avatar.
 */
package com.torvedor.enterprise.android.tbc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.bookmark.fragment.BookmarkFragment2;
import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.ui.display.DisplayHelper;
import com.torvedor.enterprise.android.tbc.deeplink.DeepLinkRouteActivity;
import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser;
import com.torvedor.enterprise.android.tbc.permission.dialog.NotificationPermissionDialog;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLoginEvent;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderUpdatedEvent;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.MainLandingFragment;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.StoryCoverFragment;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.notifications.NotificationHelper;
import com.torvedor.enterprise.android.tbc.search.fragment.SearchFragment;
import com.torvedor.enterprise.android.tbc.setting.activity.ProfileSettingActivity;
import com.torvedor.enterprise.android.tbc.splashscreen.activity.AppUpdateActivity;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingType;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.torvedor.enterprise.android.tbc.splashscreen.update.ConfigUpdater;
import com.torvedor.enterprise.android.tbc.stickers.EntryActivity;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar.AnimBottomTabbar;
import com.tbcstory.app.android.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainActivity extends BaseActivity {
    /**
     * Shared factory for intents that open this screen, optionally carrying a deep link.
     */
    public static final Launcher launcher = new Launcher();
    /**
     * Lazily created cache behind getViewById, keyed by view id.
     */
    private HashMap viewCache2;
    private ImageView profileImage;
    private View bottomContainer;
    private AnimBottomTabbar bottomTabbar;
    private View mainContainer2;
    /**
     * One fragment per tab key, created on first show and reused after, so a tab keeps its
     * fragment across switches until its entry is removed.
     */
    private HashMap<String, BaseFragment> fragments;
    /**
     * Parsed deep link still waiting to be delivered; showTab clears it once a fragment is
     * attached, so only the first fragment shown after parsing receives it.
     */
    private DeepLinkData deepLinkQueue;
    private String sharedUrl;
    /**
     * Tab key that setupTabbar shows first; handleDeepLinkQueue may change it before that first
     * show.
     */
    private String currentTab = "mainLanding";
    private OnboardingType onboardingType;
    private QNAAnswer qnaAnswer;
    /**
     * Holds NoUpdate until readIntentExtras finds an update state in the launch intent.
     */
    private ConfigUpdater.UpdateState appUpdateResult;
    /**
     * Runs when the reading list's empty-state button is pressed and sends the reader back to the
     * landing tab.
     */
    private final BookmarkFragment2.EmptyButtonListener bookmarkListener = new BookmarkFragment2.EmptyButtonListener() {
        @Override
        public void onEmptyClick() {
            currentTab = "mainLanding";
            // The position is the key's index in createTabItems, so mainLanding maps to 0.
            bottomTabbar.selectPosition(CollectionsKt.indexOf(createTabItems().keySet(), "mainLanding"), true);
            showTab(currentTab);
        }
    };

    public MainActivity() {
        this.appUpdateResult = new ConfigUpdater.UpdateState.NoUpdate();
        this.fragments = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.INSTANCE.clearLocalData((Context) this);
        Bundle extras = getIntent().getExtras();
        // Without extras neither a deep link nor a shared URL is set, and the screen opens on the
        // landing tab.
        if (extras != null) {
            String deepLink = extras.getString("DEEP_LINK_INTENT_KEY");
            // Null, empty or whitespace-only values count as absent, so a value of two spaces is
            // skipped.
            boolean deepLinkFlag = deepLink == null || StringsKt.isBlank(deepLink);
            if (!deepLinkFlag) {
                FirebaseAnalytics firebaseAnalytics = getAnalytics();
                if (firebaseAnalytics != null) {
                    AnalyticsEventsKt.logDeeplinkOpen(firebaseAnalytics, deepLink);
                }

                // Only parsed here; readIntentExtras acts on it later.
                this.deepLinkQueue = DeepLinkParser.parse(deepLink);
            }

            String sharedUrlIntent = extras.getString("URL_INTENT_KEY");
            boolean urlFlag = sharedUrlIntent == null || StringsKt.isBlank(sharedUrlIntent);
            if (!urlFlag) {
                this.sharedUrl = sharedUrlIntent;
            }
        }

        // Order matters. bindViews binds the views that the next steps use.
        // readIntentExtras, reached through setupViews, must set currentTab from the deep
        // link before setupTabbar shows the first tab.
        this.checkNotificationPermission();
        this.checkPlayServices();
        this.bindViews();
        this.setupViews();
        this.initDatabase();
        this.setupTabbar();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    /**
     * Prompts only when notifications are off and NotificationHelper reports that a prompt is due.
     */
    private final boolean checkNotificationPermission() {
        if (!NotificationHelper.instance.areNotificationsEnabled((Context) this)) {
            if (NotificationHelper.instance.shouldPrompt((Context) this)) {
                showNotificationPermissionDialog();
            }

        }

        return false;
    }

    private final void showNotificationPermissionDialog() {
        NotificationPermissionDialog dialog = new NotificationPermissionDialog();
        // Allow sends the reader to the system notification settings; exit dismisses with no
        // further action.
        dialog.setListener((NotificationPermissionDialog.ActionListener) (new NotificationPermissionDialog.ActionListener() {
            @Override
            public void onAllow() {
                NotificationHelper.instance.openSettingsForActivity(
                        (FragmentActivity) MainActivity.this, null);
            }

            @Override
            public void onExit() {
            }
        }));
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        dialog.show(supportFragmentManager, "PermissionNotificationDialogFragment");
    }

    private final boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS falls to the default branch.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable((Context) this);
        switch (resultCode) {
            case ConnectionResult.SUCCESS:
                return true;
            default:
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    // Resolvable problems get the Play Services dialog with request code 1000;
                    // others are only logged, and the activity carries on either way.
                    apiAvailability.getErrorDialog((Activity) this, resultCode, 1000).show();
                } else {
                    Logger.Companion.create("MainActivity")
                            .info("This device is not supported.");
                }
        }

        return false;
    }

    private final void bindViews() {
        // flMainContainer is the same id that showTab replaces fragments into.
        View tabbarView = findViewById(R.id.flMainContainer);
        mainContainer2 = tabbarView;
        tabbarView = findViewById(R.id.ivProfile);
        profileImage = (ImageView) tabbarView;
        tabbarView = findViewById(R.id.vAnimBottomTabbar);
        bottomTabbar = (AnimBottomTabbar) tabbarView;
        tabbarView = findViewById(R.id.rlBottomContainer);
        bottomContainer = tabbarView;
    }

    private final void setupViews() {
        DisplayHelper.Companion.readDisplayMetrics((Activity) this);
        this.readIntentExtras();

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A tap on the avatar opens profile settings.
                Intent intent = new Intent((Context) MainActivity.this, ProfileSettingActivity.class);
                startActivity(intent);
            }
        });
        bottomContainer.setOnClickListener((View.OnClickListener) NoOpClickListener.instance);
        // The first avatar comes from stored reader info; a null reader shows the placeholder
        // image.
        updateProfileAvatar(LoginManager.INSTANCE.getReaderInfo((Context) this));
    }

    private final void initDatabase() {
        // Any failure, Errors included, is logged and swallowed, so the activity still opens
        // without a prepared database.
        try {
            DatabaseHelper.companion.getOrCreate((Context) this).prepareDatabase();
        } catch (Throwable exception) {
            this.getLogger().error("UnableToCreateDatabase: " + exception);
        }

    }

    private final void setupTabbar() {
        // The tab keys double as item types, so onItemClick receives the same strings that showTab
        // and getOrCreateFragment switch on.
        bottomTabbar.setItemResList(createTabItems());
        bottomTabbar.setOnIndicatorItemClickListener((AnimBottomTabbar.OnIndicatorItemClickListener) (new AnimBottomTabbar.OnIndicatorItemClickListener() {
            @Override
            public void onItemClick(String itemType) {
                MainActivity.this.showTab(itemType);
            }
        }));
        // Shows currentTab, which stays mainLanding unless a story or search deep link changed it.
        showTab(currentTab);
    }

    private final void readIntentExtras() {
        // Each extra gets a null-intent guard and an instanceof check, so a missing or wrongly
        // typed value becomes null and leaves its field unchanged.
        Serializable result = getIntent() != null ? getIntent().getSerializableExtra("KEY_APP_UPDATE_RESULT") : null;

        ConfigUpdater.UpdateState updateState = (ConfigUpdater.UpdateState) (!(result instanceof ConfigUpdater.UpdateState) ? null : result);
        if (updateState != null) {
            appUpdateResult = updateState;
            // Started during onCreate, so an optional-update screen opens on top of this activity.
            launchAppUpdate();
        }

        Serializable onboarding = getIntent() != null ? getIntent().getSerializableExtra("KEY_ONBOARDING_TYPE") : null;

        OnboardingType type = (OnboardingType) (!(onboarding instanceof OnboardingType) ? null : onboarding);
        if (type != null) {
            // Kept for getOrCreateFragment, which passes it to a newly created landing fragment.
            this.onboardingType = type;
        }

        Serializable answer = getIntent() != null ? getIntent().getSerializableExtra("KEY_ONBOARDING_ANSWER") : null;

        QNAAnswer qnaValue = (QNAAnswer) (!(answer instanceof QNAAnswer) ? null : answer);
        if (qnaValue != null) {
            this.qnaAnswer = qnaValue;
        }

        // A deep link takes precedence; the shared URL is opened only when no deep link was
        // parsed.
        if (deepLinkQueue != null) {
            this.handleDeepLinkQueue();
        } else {
            this.openSharedUrl();
        }

    }

    private final void launchAppUpdate() {
        ConfigUpdater.UpdateState it = appUpdateResult;
        // Only an OptionalUpdate opens AppUpdateActivity; NoUpdate and any other state do nothing
        // here.
        if (!(it instanceof ConfigUpdater.UpdateState.OptionalUpdate)) {
            it = null;
        }

        ConfigUpdater.UpdateState optionalUpdate = (ConfigUpdater.UpdateState) it;
        if (optionalUpdate != null) {
            startActivity(AppUpdateActivity.launcher.createIntent((Context) this, optionalUpdate));
        }

    }

    private final void handleDeepLinkQueue() {
        DeepLinkData deepLink = this.deepLinkQueue;

        // Once index reaches the number of types, the queue is used up and nothing happens.
        if (deepLink != null && deepLink.getTypes().size() > deepLink.getIndex()) {
            DeepLinkData.DeepLinkType linkType = (DeepLinkData.DeepLinkType) deepLink.getTypes().get(deepLink.getIndex());
            // Example: types [search, story] at index 0 selects the search tab and moves index to
            // 1, leaving story as the next step for whoever receives the queue.
            switch (linkType) {
                case story:
                    this.currentTab = "mainLanding";
                    break;
                case search:
                    this.currentTab = "search";
                    break;
                case subcomment:
                    // The route activity receives the whole queue as a serializable extra, and
                    // currentTab is left unchanged.
                    Intent intent = new Intent((Context) this, DeepLinkRouteActivity.class);
                    intent.putExtra(BundleKeys.bundleFactory.getDeepLinkInfoKey(), (Serializable) this.deepLinkQueue);
                    this.startActivity(intent);
                    break;
                case sticker:
                    // Sticker links open the sticker entry screen without any queue data.
                    this.startActivity(new Intent((Context) this, EntryActivity.class));
                    break;
                default:
                    break;
            }

            // Advances one step per call, whether or not the type was handled.
            deepLink.setIndex(deepLink.getIndex() + 1);
        }

    }

    private final void openSharedUrl() {
        String url = this.sharedUrl;
        if (url != null) {
            FirebaseAnalytics firebaseAnalytics = getAnalytics();
            if (firebaseAnalytics != null) {
                AnalyticsEventsKt.logBrowserOpen(firebaseAnalytics, url);
            }

            // The same URL fills both fields of the tracker item, tagged as a PUSH share.
            Intent intent = TBCBrowserActivity.Companion.createIntent((Context) this, new ShareTrackerItem(url, url, AnalyticsLogger.ShareType.PUSH));
            this.startActivity(intent);
            // Cleared so that a later call does not reopen the same page.
            this.sharedUrl = (String) null;
        }

    }

    private final LinkedHashMap<String, Integer> createTabItems() {
        // Insertion order sets tab positions 0, 1 and 2; indexOf over these keys finds a tab's
        // position and gives -1 for an unknown key.
        LinkedHashMap<String, Integer> tabItems = new LinkedHashMap<>();
        tabItems.put("mainLanding", R.drawable.home_icon_home);
        tabItems.put("search", R.drawable.home_icon_search);
        tabItems.put("readingList", R.drawable.home_icon_readinglist);
        return tabItems;
    }

    private final BaseFragment getOrCreateFragment(String tab) {
        // Existing entries are returned as they are, so a fragment keeps the deep link and
        // onboarding data it was built with.
        if (!fragments.containsKey(tab)) {
            MainLandingFragment landingFragment;
            SearchFragment searchFragment;
            BookmarkFragment2 bookmarkFragment;
            switch (tab) {
                case "mainLanding":
                    // Receives the pending deep link, onboarding type and answer; the deep link is
                    // already null if another tab was shown first.
                    landingFragment = MainLandingFragment.factory.newInstance(deepLinkQueue, onboardingType, qnaAnswer);
                    landingFragment.setCallback((StoryCoverFragment.DeepLinkListener) new StoryCoverFragment.DeepLinkListener() {
                        @Override
                        public void onLinkClicked(String url) {
                            // URLs that are not deep links are ignored. For a deep link, the
                            // cached landing fragment is dropped so that showTab builds a new one
                            // carrying the new queue, possibly on another tab picked by
                            // handleDeepLinkQueue.
                            if (DeepLinkParser.isDeepLink(url)) {
                                fragments.remove("mainLanding");
                                deepLinkQueue = DeepLinkParser.parse(url);
                                handleDeepLinkQueue();
                                showTab(currentTab);
                            }
                        }
                    });
                    fragments.put(tab, landingFragment);
                    break;
                case "search":
                    // Built with the pending queue, for example right after a search deep link set
                    // currentTab to search.
                    searchFragment = SearchFragment.Companion.newInstance(deepLinkQueue);
                    fragments.put(tab, searchFragment);
                    break;
                case "readingList":
                    bookmarkFragment = new BookmarkFragment2();
                    bookmarkFragment.setListener((BookmarkFragment2.EmptyButtonListener) bookmarkListener);
                    fragments.put(tab, bookmarkFragment);
                    break;
                // Unknown tabs add nothing, and the get below returns null.
                default:
                    break;
            }
        }

        return fragments.get(tab);
    }

    private final void showTab(String tab) {
        // Selection and background change even when no fragment exists for the tab.
        bottomTabbar.selectPosition(CollectionsKt.indexOf(createTabItems().keySet(), tab), true);
        updateBottomBackground(tab);
        BaseFragment fragment = getOrCreateFragment(tab);
        if (fragment != null) {
            // replace swaps out whatever fragment the container holds; commit schedules the
            // transaction instead of running it at once.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.flMainContainer, (Fragment) fragment).commit();
            // Clearing here makes each deep link reach only the fragment shown right after
            // parsing; when no fragment is found, the queue stays pending.
            deepLinkQueue = (DeepLinkData) null;
        }
    }

    private final void updateProfileAvatar(ProfileInfo.ReaderInfo profile) {
        // A null profile loads a null model. Placeholder and error share one drawable, so a
        // missing avatar and a failed load both show the placeholder icon, and disk caching is off
        // so a changed avatar is fetched again.
        BitmapRequestBuilder<String, Bitmap> request = Glide.with((FragmentActivity) this)
                .load(profile != null ? profile.getAvatar() : null).asBitmap()
                .placeholder(R.drawable.home_icon_profile_place_holder)
                .error(R.drawable.home_icon_profile_place_holder)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        request.into(profileImage);
    }

    private final void updateBottomBackground(String tab) {
        // mainLanding gets the default bar background, search and readingList the dark one, and
        // any other key leaves it unchanged.
        switch (tab) {
            case "mainLanding":
                bottomContainer.setBackground(ContextCompat.getDrawable((Context) this, R.drawable.view_bottom_tab_bar_background));
                break;
            case "readingList":
            case "search":
                bottomContainer.setBackground(ContextCompat.getDrawable((Context) this, R.drawable.view_bottom_tab_bar_dark_background));
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, so Glide and the image view are driven from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onReaderLogin(ReaderLoginEvent readerLoginEvent) {
        updateProfileAvatar(readerLoginEvent.getReaderInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onReaderUpdate(ReaderUpdatedEvent readerUpdatedEvent) {
        updateProfileAvatar(readerUpdatedEvent.getUpdatedReaderInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onReaderLogout(ReaderLogoutEvent readerLogoutEvent) {
        // Null shows the placeholder image.
        updateProfileAvatar((ProfileInfo.ReaderInfo) null);
    }

    @Override
    public String getScreenName() {
        // Falls back to an empty string when the config has no screen name for the key.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getConfigKey());
        return screenName == null ? "" : screenName;
    }

    @Override
    public void finish() {
        super.finish();
        // Ends the whole process right after finishing, so static state such as the ad throttle
        // starts fresh on the next launch.
        System.exit(0);
    }

    @Override
    public View getViewById(int viewId) {
        // The cache is created on first use, and findViewById runs only when the cache holds
        // nothing for the id.
        if (viewCache2 == null) {
            viewCache2 = new HashMap();
        }

        View view = (View) viewCache2.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache2.put(viewId, view);
        }

        return view;
    }

    public static final class Launcher {
        public final Intent createIntent(Context context, String deepLinkIntent) {
            Intent intent = new Intent(context, MainActivity.class);
            if (deepLinkIntent != null) {
                // Flags are set only for a deep-link launch; a null deepLinkIntent gives a plain
                // intent with no extras.
                intent.setFlags(335544320);
                // Only the deep link string is supplied; the other bundle arguments are null.
                Bundle bundle = BundleKeys.bundleFactory.buildDeepLinkBundle(deepLinkIntent, null, null, null, null);
                intent.putExtras(bundle);
            }

            return intent;
        }

        private Launcher() {
        }
    }
}
