package com.torvedor.enterprise.android.tbc.browser;

import android.content.Intent;
import android.webkit.WebView;

import com.facebook.FacebookSdk;

import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.tbcstory.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser opens the item's page, follows links with back and forward, offers the
 * page for sharing, and hands an app link back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Test
    @SuppressWarnings("deprecation")
    public void browsesSharesAndHandsAppLinksBack() {
        // The share sheet asks the Facebook SDK, which the host initializes.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        String first = "http://127.0.0.1/pages/first.html";
        String second = "http://127.0.0.1/pages/second.html";
        Intent intent = TBCBrowserActivity.Companion.createIntent(RuntimeEnvironment.getApplication(),
                new ShareTrackerItem(first, first, AnalyticsLogger.ShareType.PUSH));
        ActivityController<TBCBrowserActivity> controller = Robolectric.buildActivity(TBCBrowserActivity.class, intent).setup();
        TBCBrowserActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        WebView webView = activity.findViewById(R.id.vWebView);
        assertNotNull(webView);
        assertEquals(first, shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView loads nothing; the page history is recorded as the engine would.
        shadowOf(webView).pushEntryToHistory(first);

        // A link tapped on the page stays in the browser; back and forward move between the two.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, second);
        assertEquals(second, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(second);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        TBCToolBarContainer toolbar = activity.findViewById(R.id.llToolbarContainer);
        toolbar.findItemView("goBack").performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(webView.canGoBack());
        assertTrue(webView.canGoForward());
        toolbar.findItemView("goForward").performClick();
        assertTrue(webView.canGoBack());

        // Share opens the share sheet for this page's link.
        toolbar.findItemView("share").performClick();
        ShadowLooper.idleMainLooper();
        BrowserFragment fragment = (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flWebViewContainer);
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("ToolbarShareFragment"));
        assertEquals(first, fragment.getShareItem().getMUrl());

        // An app link is not loaded here: MainActivity gets it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tbcstory://search/keyword?keyword=love");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tbcstory://search/keyword?keyword=love", next.getStringExtra("DEEP_LINK_INTENT_KEY"));
        assertEquals(second, shadowOf(webView).getLastLoadedUrl());
    }
}
