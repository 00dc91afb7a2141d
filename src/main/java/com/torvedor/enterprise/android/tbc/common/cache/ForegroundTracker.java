package com.torvedor.enterprise.android.tbc.common.cache;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the started activities of the whole process. The app is in the foreground while at
 * least one activity is started; each switch between foreground and background is told once to
 * every listener.
 */
public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public static final ForegroundTracker instance = new ForegroundTracker();

    private final List<ForegroundListener> listeners = new ArrayList<>();
    private int startedActivities;
    private boolean inBackground = true;

    private ForegroundTracker() {
    }

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground();
    }

    public final boolean isInBackground() {
        return inBackground;
    }

    public final void addListener(ForegroundListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (inBackground) {
            inBackground = false;
            for (ForegroundListener listener : new ArrayList<>(listeners)) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0) {
            moveToBackground();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // The system hides the app's whole UI: no activity is visible any more.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            moveToBackground();
        }
    }

    private void moveToBackground() {
        if (!inBackground) {
            inBackground = true;
            for (ForegroundListener listener : new ArrayList<>(listeners)) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
