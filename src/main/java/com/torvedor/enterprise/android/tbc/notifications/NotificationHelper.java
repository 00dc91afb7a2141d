/*
 * Singleton that decides when to ask the user to turn on notifications and opens the system
 * app-notification settings. shouldPrompt reads the launch count and last-prompt timestamp from
 * AppPreferences, and markPrompted writes that timestamp, which starts a new three-day wait. Both
 * openSettings variants build the same settings intent, add package extras by platform level, and
 * launch it with or without a request code.
 */
package com.torvedor.enterprise.android.tbc.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;

import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationHelper {

    public static NotificationHelper instance = new NotificationHelper();

    private NotificationHelper() {
    }

    /**
     * Test if the conditions for prompting a User for Alerts
     * notifications are met
     * @return true if the App has launched at least 3 times and
     * either 3 days have elapsed since the last user prompting
     * attempt or the user has not been prompted before.
     */
    public final boolean shouldPrompt(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        // Fewer than three launches never prompts, whatever timestamp is stored.
        if (AppPreferences.instance.getAppLaunchCount(context) < 3) return false;

        Date date = AppPreferences.instance.getNotificationDialogTimestamp(context);
        Date dateWaitFor = new Date();
        // 259200000 ms is 3 × 24 × 60 × 60 × 1000, so the cutoff is exactly three days before now:
        // a prompt four days ago passes, but one two days ago does not.
        dateWaitFor.setTime(new Date().getTime() - 259200000);

        // No stored timestamp means the user was never prompted, so the result is true; a
        // timestamp equal to the cutoff is not before it and gives false.
        return date != null ? date.before(dateWaitFor) : true;
    }

    public final void markPrompted(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Stores the current time in milliseconds, which shouldPrompt later compares against its
        // three-day cutoff.
        AppPreferences.instance.saveNotificationDialogTimestamp(context, new Date().getTime());
    }

    public final boolean areNotificationsEnabled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // Default-argument bridge: bit 2 of mask means requestCode was omitted
    public static void openSettingsForActivity(NotificationHelper helper, FragmentActivity activity, Integer requestCode, int mask, Object marker) {
        helper.openSettingsForActivity(activity, (mask & 2) != 0 ? null : requestCode);
    }

    public final void openSettingsForActivity(FragmentActivity activity, Integer requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // API 26 and up pass the package through the platform extra, API 21 to 25 use the literal
        // app_package and app_uid extras, and older releases get the bare action.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }

        // A request code routes the result back to this activity's onActivityResult, while null
        // launches without expecting a result.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    // Default-argument bridge: bit 2 of mask means requestCode was omitted
    public static void openSettingsForFragment(NotificationHelper helper, Fragment fragment, Integer requestCode, int mask, Object marker) {
        helper.openSettingsForFragment(fragment, (mask & 2) != 0 ? null : requestCode);
    }

    /**
     * @param requestCode if null, simply call {Fragment.startActivity()} instead
     */
    public final void openSettingsForFragment(Fragment fragment, Integer requestCode) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");

        Context context = fragment.getContext();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // A fragment with no context gets the intent without package extras.
        if (context != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
        }

        if (requestCode != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }
}
