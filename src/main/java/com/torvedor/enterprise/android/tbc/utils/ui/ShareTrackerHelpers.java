package com.torvedor.enterprise.android.tbc.utils.ui;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;

/**
 * Tracking that has no event of its own in AnalyticsEventsKt.
 */
public final class ShareTrackerHelpers {

    private ShareTrackerHelpers() {
    }

    /**
     * A retry of a failed scene download. Like the quit event of the same screen, the sceneId goes
     * under row_num.
     */
    public static final class RetryTracker {

        private RetryTracker() {
        }

        public static void logRetry(FirebaseAnalytics analytics, String sceneId) {
            Bundle bundle = new Bundle();
            bundle.putString("row_num", sceneId);
            AnalyticsEventsKt.logFirebaseEvent(analytics, "reading_download_retry", bundle);
        }
    }
}
