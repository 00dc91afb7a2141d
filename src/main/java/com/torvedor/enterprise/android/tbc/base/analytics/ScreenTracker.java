/*
 * Reports a screen view to Firebase Analytics for any implementer that supplies an activity, a
 * context and a screen name. trackScreen gets the analytics instance only when both the context
 * and the activity are non-null. It then sets the current screen, using the screen name as both
 * name and class override, and passes the instance to onAnalyticsReady.
 */
package com.torvedor.enterprise.android.tbc.base.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * ScreenTracker provides the tracking functionality for screen views
 */
public interface ScreenTracker {

  public static final Companion Companion = new Companion();

  public abstract String getScreenName();

  public abstract Activity getActivity();

  public abstract Context getContext();

  public abstract void onAnalyticsReady(FirebaseAnalytics analytics);

  public static final class Companion {
    private Companion() {

    }
  }

  /**
   * ScreenTrackerDefaults provides default implementation for ScreenTracker methods
   */
  public static final class ScreenTrackerDefaults {

    public static void trackScreen(ScreenTracker receiver) {
      final Context context = receiver.getContext();
      final Activity activity = receiver.getActivity();
      final FirebaseAnalytics analytics = activity != null && context != null
          ? FirebaseAnalytics.getInstance(context)
          : null;

      // If either is missing, nothing is recorded and onAnalyticsReady is not called.
      if (activity != null && analytics != null) {
        analytics.setCurrentScreen(activity, receiver.getScreenName(), receiver.getScreenName());
        receiver.onAnalyticsReady(analytics);
      }
    }
  }
}
