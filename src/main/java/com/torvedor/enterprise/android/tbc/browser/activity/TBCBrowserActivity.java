/*
 * Hosts a browser screen whose intent carries a ShareTrackerItem under a shared bundle key. On
 * creation the activity binds its container and places a BrowserFragment built from that item
 * inside it. If the extra is missing or has another type, the activity finishes instead. Callers
 * build the launching intent with the static createIntent, which forwards to Companion and writes
 * the item under the same key the screen later reads. openDeepLink reuses this path by writing a
 * fresh item into the current intent and showing the fragment again.
 */
package com.torvedor.enterprise.android.tbc.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.browser.BrowserFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TBCBrowserActivity extends BaseActivity {
    /**
     * Single holder for createIntent. The marker constructor ignores its argument and forwards to
     * the private one.
     */
    public static final Companion Companion = new Companion(null);
    private LinearLayout webViewContainer;
    /**
     * Lazily created map from view id to the view found for it, used only by getViewById.
     */
    private HashMap viewCache;
    
    private final void initViews() {
        final View viewById = this.findViewById(R.id.flWebViewContainer);
        Intrinsics.checkNotNullExpressionValue((Object)viewById, "findViewById(R.id.flWebViewContainer)");
        // The cast requires the container in the layout to be a LinearLayout. A missing id fails
        // the not-null check above before the cast is reached.
        this.webViewContainer = (LinearLayout)viewById;
    }
    
    // Shows the browser for the item passed in the intent, or closes the screen if there is none
    private final void showBrowserFragment() {
        // A missing extra comes back as null, which fails the instanceof test and leads to finish,
        // just like an extra of another type.
        final Serializable serializableExtra = this.getIntent().getSerializableExtra(BundleKeys.bundleFactory.getShareTrackerItemKey());
        if (serializableExtra instanceof ShareTrackerItem) {
            // replace drops any fragment already in the container, so repeated calls, as from
            // openDeepLink, leave only the newest browser.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.flWebViewContainer, (Fragment)BrowserFragment.Companion.newInstance((ShareTrackerItem)serializableExtra)).commit();
        }
        else {
            this.finish();
        }
    }
    
    @Override
    public View getViewById(final int n) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view;
        // A null lookup result is stored too, but it reads back as null, so that id is searched
        // again on every call.
        if ((view = (View)this.viewCache.get(n)) == null) {
            view = this.findViewById(n);
            this.viewCache.put(n, view);
        }
        return view;
    }
    
    @Override
    public int getLayoutResId() {
        return R.layout.activity_tbc_browser;
    }
    
    @Override
    public void openDeepLink(final String s) {
        Intrinsics.checkNotNullParameter(s, "deepLink");
        // The deep link fills both of the first two item fields, with PUSH as the share type.
        // Writing it into the activity's own intent means later reads of the extra see this item.
        this.getIntent().putExtra(BundleKeys.bundleFactory.getShareTrackerItemKey(), (Serializable)new ShareTrackerItem(s, s, AnalyticsLogger.ShareType.PUSH));
        this.showBrowserFragment();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.initViews();
        this.showBrowserFragment();
    }
    
    @Override
    public String getScreenName() {
        final int screenNameKey = ConfigKeys.getBrowserActivityKey();
        final Map<Integer, String> configMap = AppConfig.getScreenNames();
        final CharSequence charSequence = configMap.get(screenNameKey);
        // A screen key with no configured name yields an empty string rather than null.
        if (charSequence == null) {
            return "";
        }
        return (String)charSequence;
    }
    
    public static final Intent createIntent(final Context context, final ShareTrackerItem shareTrackerItem) {
        return Companion.createIntent(context, shareTrackerItem);
    }

    public static final class Companion {
        public final Intent createIntent(final Context context, final ShareTrackerItem shareTrackerItem) {
            // A null context or item throws here, before any intent is built.
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(shareTrackerItem, "shareTrackerItem");
            final Intent intent = new Intent(context, (Class)TBCBrowserActivity.class);
            intent.putExtra(BundleKeys.bundleFactory.getShareTrackerItemKey(), (Serializable)shareTrackerItem);
            return intent;
        }
        
        private Companion() {
        }
        
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
