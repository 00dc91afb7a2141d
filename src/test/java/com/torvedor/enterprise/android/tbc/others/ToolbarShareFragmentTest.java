package com.torvedor.enterprise.android.tbc.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * With only WhatsApp installed the share sheet offers Facebook and WhatsApp, not LINE, and
 * the WhatsApp tap sends the story link to WhatsApp; the Facebook tap opens the SDK's FacebookActivity
 * with the story link.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarShareFragmentTest {

    @Test
    public void onlyInstalledAppsAreOfferedAndTheLinkIsSent() {
        // the platform starts the SDK's provider declared in the manifest
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.tbcstory.app.android.FacebookInitProvider");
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

        // Facebook shares through the SDK's web dialog, so it is always there; LINE is not installed
        LinearLayout apps = sheet.getView().findViewById(R.id.llShareContainer);
        assertEquals(2, apps.getChildCount());
        assertEquals("Facebook", ((TextView) apps.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("WhatsApp", ((TextView) apps.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
        apps.getChildAt(1).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));

        // with no Facebook app the SDK opens its web dialog for the link (INTERNET is granted at install on a device)
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        apps.getChildAt(0).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        Bundle args = facebook.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS);
        assertEquals(url, args.getBundle(NativeProtocol.WEB_DIALOG_PARAMS).getString("link"));
    }
}
