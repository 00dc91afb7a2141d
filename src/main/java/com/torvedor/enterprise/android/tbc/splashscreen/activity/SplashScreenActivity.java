/*
 * Runs the start-up sequence. A fresh onCreate shows SplashLoadingFragment. onLoadingStart, from
 * the SplashLoadingListener this class implements, asks ConfigUpdater for the config and sends
 * every outcome to onConfigReady. onConfigReady stores the state and hands a ForcedUpdate to
 * AppUpdateActivity; otherwise it shows one random onboarding question on a first start or goes
 * straight to openMain. The question fragment reports back through onQNAFinished. updateState and
 * onboardingType are written in onSaveInstanceState and read back in onCreate, so openMain still
 * has them after the activity is recreated.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.browser.util.UrlHelper;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.OnboardingQNAResponse;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingQNAModel;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingType;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.torvedor.enterprise.android.tbc.splashscreen.screens.SplashLoadingFragment;
import com.torvedor.enterprise.android.tbc.splashscreen.screens.SplashQNAFragment;
import com.torvedor.enterprise.android.tbc.splashscreen.update.ConfigUpdater;
import com.torvedor.enterprise.android.tbc.splashscreen.update.OnboardingManager;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The launcher. It shows the loading screen while the config is fetched, a forced update closes
 * the way on, a first start shows one onboarding question, and then MainActivity opens with the
 * update result, the onboarding answer and any deep link or URL this screen was started with.
 */
public final class SplashScreenActivity extends BaseActivity
        implements SplashLoadingFragment.SplashLoadingListener, SplashQNAFragment.SplashScreenQNAListener {
    /**
     * Holds createIntent, which callers reach as SplashScreenActivity.Companion.createIntent.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * createIntent writes a deep link under this extra key, and openMain reads it back.
     */
    private static final String EXTRA_DEEP_LINK = "DEEP_LINK_INTENT_KEY";
    /**
     * Keys under which the two fields are kept across recreation.
     */
    private static final String STATE_UPDATE = "STATE_UPDATE";
    private static final String STATE_ONBOARDING_TYPE = "STATE_ONBOARDING_TYPE";

    private ConfigUpdater.UpdateState updateState;
    private OnboardingType onboardingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the loading fragment. After recreation the fragment manager
        // restores whichever fragment was shown, so only the two fields need reading back.
        if (savedInstanceState == null) {
            showFragment(new SplashLoadingFragment());
        } else {
            // A field that was null when saved comes back null, for example when the config had
            // not answered before recreation.
            updateState = (ConfigUpdater.UpdateState) savedInstanceState.getSerializable(STATE_UPDATE);
            onboardingType = (OnboardingType) savedInstanceState.getSerializable(STATE_ONBOARDING_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_UPDATE, updateState);
        outState.putSerializable(STATE_ONBOARDING_TYPE, onboardingType);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash_screen;
    }

    @Override
    public String getScreenName() {
        // A missing key gives an empty name, not null.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getSplashLoadingKey());
        return screenName == null ? "" : screenName;
    }

    /**
     * The loading screen has started: fetch the config, then go on.
     */
    @Override
    public void onLoadingStart() {
        // All three outcomes end in onConfigReady. onComplete and onFailure both count as
        // NoUpdate, so a failed fetch still lets the app open.
        ConfigUpdater.instance.fetchConfig(this, 30000, new ConfigUpdater.UpdateCallback() {
            @Override
            public void onComplete() {
                onConfigReady(new ConfigUpdater.UpdateState.NoUpdate());
            }

            @Override
            public void onFailure(NetworkError2 networkError2) {
                // The config stays the stored one; AppVersionLifecycleDelegate fetches again later.
                onConfigReady(new ConfigUpdater.UpdateState.NoUpdate());
            }

            @Override
            public void onUpdateState(ConfigUpdater.UpdateState updateState) {
                onConfigReady(updateState);
            }
        });
    }

    private void onConfigReady(ConfigUpdater.UpdateState state) {
        // The answer can come after finish has been called; then no other screen is started or
        // shown.
        if (isFinishing()) {
            return;
        }
        this.updateState = state;
        // A forced update leaves no way on but the update screen.
        if (state instanceof ConfigUpdater.UpdateState.ForcedUpdate) {
            // The state itself goes into the intent. finish removes the splash so that back does
            // not return to it.
            startActivity(AppUpdateActivity.launcher.createIntent(this, state));
            finish();
            return;
        }
        OnboardingQNAModel qna = null;
        // A question is picked only while onboarding is not yet marked shown. A missing set or a
        // null pick leaves qna null and falls through to openMain.
        if (!OnboardingManager.INSTANCE.isOnboardingShown(this)) {
            OnboardingQNAResponse qnaSet = OnboardingManager.INSTANCE.loadQnaSet(this);
            qna = qnaSet != null ? qnaSet.pickRandomQNA() : null;
        }
        if (qna != null) {
            // Kept so that openMain can report which question type an answer belongs to.
            this.onboardingType = qna.getType();
            showFragment(SplashQNAFragment.Companion.newInstance(qna));
        } else {
            openMain(null);
        }
    }

    @Override
    public void onQNAFinished(boolean answered, QNAAnswer answer) {
        // Marked shown whether or not the question was answered; an unanswered question passes no
        // answer on.
        OnboardingManager.INSTANCE.setOnboardingShown(this, true);
        openMain(answered ? answer : null);
    }

    private void openMain(QNAAnswer answer) {
        String deepLink = null;
        String url = null;
        Intent intent = getIntent();
        if (intent != null) {
            // An explicit deep-link extra set by createIntent wins over the intent's data URI,
            // which is read only when that extra is absent.
            deepLink = intent.getStringExtra(EXTRA_DEEP_LINK);
            Uri data = intent.getData();
            if (deepLink == null && data != null) {
                String link = data.toString();
                // A link that passes both checks counts as a deep link. Data that passes neither
                // check is dropped, leaving both deepLink and url null.
                if (DeepLinkParser.isDeepLink(link)) {
                    deepLink = link;
                } else if (UrlHelper.companion.isNetworkUrl(link)) {
                    url = link;
                }
            }
        }
        Intent main = new Intent(this, MainActivity.class);
        // The onboarding type goes with an answer only. A skipped question passes null for both
        // the type and the answer.
        main.putExtras(BundleKeys.bundleFactory.buildDeepLinkBundle(deepLink, url, updateState,
                answer != null ? onboardingType : null, answer));
        startActivity(main);
        finish();
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap happen even when the config answers after
        // onSaveInstanceState, where commit would throw IllegalStateException. Such a swap can
        // then be lost on recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.flSplashContainer, fragment).commitAllowingStateLoss();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Opens the app from a notification; the deep link, if any, is handed on to MainActivity.
         */
        public final Intent createIntent(Context context, String deepLink) {
            Intent intent = new Intent(context, SplashScreenActivity.class);
            // NEW_TASK lets a context that is not an activity start this screen. CLEAR_TOP removes
            // the activities above an existing splash in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With no deep link the extra stays absent, so openMain falls back to the intent's
            // data URI.
            if (deepLink != null) {
                intent.putExtra(EXTRA_DEEP_LINK, deepLink);
            }
            return intent;
        }
    }
}
