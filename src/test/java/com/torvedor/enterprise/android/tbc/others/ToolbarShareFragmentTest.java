package com.torvedor.enterprise.android.tbc.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J14: with only WhatsApp installed the share sheet offers one app, and its tap sends the story
 * link to WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarShareFragmentTest {

    @Test
    public void onlyInstalledAppsAreOfferedAndTheLinkIsSent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = ToolbarShareFragment.ShareChannel.PACKAGE_NAME_WHATSAPP;
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                ToolbarShareFragment.ShareChannel.Companion.buildShareIntent(ToolbarShareFragment.ShareChannel.PACKAGE_NAME_WHATSAPP), whatsApp);

        String url = "http://127.0.0.1/files/pages/story-midnight.html";
        ToolbarShareFragment sheet = ToolbarShareFragment.newInstance(activity,
                new ShareTrackerItem(url, "Midnight Messages", AnalyticsLogger.ShareType.STORY));
        assertNotNull(sheet);
        sheet.show(activity.getSupportFragmentManager(), "ToolbarShareFragment");
        activity.getSupportFragmentManager().executePendingTransactions();

        LinearLayout apps = sheet.getView().findViewById(R.id.llShareContainer);
        assertEquals(1, apps.getChildCount());
        apps.getChildAt(0).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
