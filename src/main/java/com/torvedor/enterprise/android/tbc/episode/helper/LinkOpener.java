/*
 * Routes a link either into the app or into the in-app browser. A link that DeepLinkParser accepts
 * restarts MainActivity with a deep-link bundle built from the link. Any other link is wrapped in
 * a ShareTrackerItem and handed to TBCBrowserActivity, and a browser-open analytics event is
 * logged first when an analytics instance is given. The class holds no state and is reached
 * through INSTANCE.
 */
package com.torvedor.enterprise.android.tbc.episode.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;

import kotlin.jvm.internal.Intrinsics;

public final class LinkOpener {
    /**
     * Created once in the static initializer; the private constructor keeps it the only instance.
     */
    public static final LinkOpener INSTANCE;

    private LinkOpener() {
    }

    /**
     * Opens deep links inside the app; any other link is opened in the in-app browser.
     */
    public final void openLink(Activity activity, String link, String label, FirebaseAnalytics firebaseAnalytics) {
        // All three non-null parameters fail fast through these Kotlin checks before any routing;
        // only firebaseAnalytics may be null.
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(link, "link");
        Intrinsics.checkParameterIsNotNull(label, "label");
        if (DeepLinkParser.isDeepLink(link)) {
            Intent mainIntent = new Intent((Context) activity, MainActivity.class);
            mainIntent.setFlags(335544320);
            mainIntent.putExtras(BundleKeys.bundleFactory.buildDeepLinkBundle(link, null, null, null, null));
            activity.startActivity(mainIntent);
            return;
        }

        // The label and the ADDITIONAL_INFO share type travel with the link into the browser
        // intent.
        ShareTrackerItem shareTrackerItem = new ShareTrackerItem(link, label, AnalyticsLogger.ShareType.ADDITIONAL_INFO);
        // Analytics are recorded only on this browser path; deep links and a null analytics
        // instance log nothing.
        if (firebaseAnalytics != null) {
            AnalyticsEventsKt.logBrowserOpen(firebaseAnalytics, link);
        }
        activity.startActivity(TBCBrowserActivity.Companion.createIntent((Context) activity, shareTrackerItem));
    }

    static {
        LinkOpener linkOpener;
        linkOpener = new LinkOpener();
        INSTANCE = linkOpener;
    }
}
