/*
 * Starts a remote config fetch when the app comes to the foreground or connectivity changes, but
 * only while the app is in the foreground and a network is connected or connecting.
 * startMonitoring registers the shared instance both as a ForegroundTracker listener and as a
 * connectivity broadcast receiver. requestUpdateCheck removes both registrations before fetching,
 * so each startMonitoring call leads to at most one fetch. The static isChecking flag drops
 * overlapping requests until a callback clears it. An onUpdateState result opens AppUpdateActivity
 * with that state.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.crashlytics.android.Crashlytics;
import com.torvedor.enterprise.android.tbc.common.cache.ForegroundTracker;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.splashscreen.activity.AppUpdateActivity;

public final class AppVersionLifecycleDelegate extends BroadcastReceiver implements ForegroundTracker.ForegroundListener {

    /**
     * Assigned by the private constructor, which runs from the static initializer, so it is
     * non-null once the class is loaded; onReceive goes through it.
     */
    public static AppVersionLifecycleDelegate INSTANCE = null;

    static {
        new AppVersionLifecycleDelegate();
    }

    private AppVersionLifecycleDelegate() {
        INSTANCE = this;
    }

    /**
     * Set when a fetch starts and cleared by any of the three callbacks, so triggers that arrive
     * while a fetch is pending do nothing.
     */
    private static boolean isChecking = false;

    private boolean isInForeground() {
        return !ForegroundTracker.instance.isInBackground();
    }

    @Override
    public void onForeground(Activity activity) {
        Context context = activity.getApplicationContext();
        // The check and the fetch both use the application context, not the activity itself.
        if (shouldCheckForUpdate(context)) {
            requestUpdateCheck(activity.getApplicationContext());
        }
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        // The broadcast context can be null, and the check reads the network state
                        // through it, so a null context skips the check.
                        if (context != null && AppVersionLifecycleDelegate.INSTANCE.shouldCheckForUpdate(context)) {
                            AppVersionLifecycleDelegate.INSTANCE.requestUpdateCheck(context);
                        }
                        break;
                }
            }
        }
    }

    public final void startMonitoring(Context context) {
        registerLifecycleListener();
        // The filter holds only CONNECTIVITY_ACTION, which is the one action the switch in
        // onReceive handles.
        registerConnectivityReceiver(context);
    }

    private void registerLifecycleListener() {
        ForegroundTracker.instance.addListener(this);
    }

    @SuppressWarnings("deprecation")
    private void registerConnectivityReceiver(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            applicationContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void stopMonitoring(Context context) {
        removeLifecycleListener();
        unregisterConnectivityReceiver(context);
    }

    private void removeLifecycleListener() {
        ForegroundTracker.instance.removeListener(this);
    }

    private void unregisterConnectivityReceiver(Context context) {
        // unregisterReceiver throws if this receiver is not registered, for example on a second
        // stop or if registration was skipped because of a null context. The exception is logged
        // to Crashlytics and not rethrown.
        try {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                appContext.unregisterReceiver(this);
            }
        } catch (Exception e) {
            Crashlytics.log("AppVersionLifecycleDelegate: stopListeningFromConnectivityChange: unregisterReceiver");
            Crashlytics.logException(e);
        }
    }

    private void requestUpdateCheck(final Context context) {
        if (!isChecking) {
            isChecking = true;
            // After this, no foreground or connectivity events reach this object, and nothing here
            // registers it again. A later check therefore needs another startMonitoring call.
            stopMonitoring(context);
            ConfigUpdater.instance.fetchConfig(context, 30000, new ConfigUpdater.UpdateCallback() {

                @Override
                public void onUpdateState(ConfigUpdater.UpdateState appUpdateResult) {
                    // The flag is cleared before the activity launches, so a failure while
                    // launching does not leave later checks blocked.
                    isChecking = false;
                    startUpdateActivity(context, appUpdateResult);
                }

                @Override
                public void onComplete() {
                    isChecking = false;
                }

                @Override
                public void onFailure(NetworkError2 error) {
                    isChecking = false;
                }
            });
        }
    }

    private boolean shouldCheckForUpdate(Context context) {
        // A check needs the app in the foreground and an active network to be present.
        return isInForeground() && isNetworkAvailable(context);
    }

    private boolean isNetworkAvailable(Context context) {
        Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing or of another type, the value is null, and the method reports
        // no network.
        ConnectivityManager connectivityManager = connectivityService instanceof ConnectivityManager ? (ConnectivityManager) connectivityService : null;
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A network that is still connecting counts as available.
        return networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
    }

    private void startUpdateActivity(Context context, ConfigUpdater.UpdateState updateState) {
        context.startActivity(AppUpdateActivity.launcher.createIntent(context, updateState));
    }
}
