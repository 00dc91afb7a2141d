package com.torvedor.enterprise.android.tbc.chat.c;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.TimeProvider;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;

import kotlin.Pair;
import kotlin.text.StringsKt;

/**
 * The tracker for the total duration a user spends on reading page of a story.
 */
public final class ReadingDurationTracker {

    /**
     * All counters live in AppPreferences, not in fields, so this singleton keeps no state of its
     * own.
     */
    public static final ReadingDurationTracker INSTANCE;

    /**
     * Start counting the reading duration of a story.
     *
     * @param context          android context
     * @param storyName        name of the story
     * @param episodeName      name of the current episode
     */
    public final void onStartReading(Context context, String storyName, String episodeName) {
        // Any earlier total is discarded without being sent. The reset must run before saving the
        // new story, because resetting overwrites the stored name.
        Logger.Companion.create("StoryReadingDuration - startCount").debug("");
        // Initialize (reset) duration counters
        resetCounters(context);

        // Save the current reading story and reading start time
        AppPreferences.instance.saveCurrentStory(context, storyName, episodeName);
        AppPreferences.instance.saveStoryReadingStartTime(context);
    }
    /**
     * Stop counting and send the total reading duration to Firebase.
     *
     * @param context               android context
     * @param firebaseAnalytics     Firebase instance to send the event
     * @param alreadyAccumulated    if the latest reading duration have been accumulated right before
     */
    public final void onEndReading(Context context, FirebaseAnalytics firebaseAnalytics, boolean alreadyAccumulated) {
        Logger.Companion.create("StoryReadingDuration - endCount").debug("");

        // When false, the span since the last start time is added before the total is read.
        if (!alreadyAccumulated) {
            // The latest reading duration have not been accumulated yet
            accumulateDuration(context);
        }

        // Get the currently reading story and episode names and total reading duration
        Pair<String, String> currentStory = AppPreferences.instance.getCurrentStory(context);
        // The stored total is in milliseconds, despite the variable name, because
        // accumulateDuration adds raw millisecond differences.
        long totalReadingSeconds = AppPreferences.instance.getStoryReadingDuration(context);

        if (currentStory != null) {
            String storyName = currentStory.getFirst();
            String episodeName = currentStory.getSecond();

            // Nothing is sent when the stored story name fails the check or no time was
            // accumulated. The counters are reset in either case.
            if (!StringsKt.isBlank((CharSequence)storyName) && totalReadingSeconds > 0) {
                // Log event to Firebase
                double durationSeconds = Math.round((double)totalReadingSeconds / 10.0) / 100.0;

                // A null episode name is sent as an empty string.
                AnalyticsEventsKt.logStoryReadingDuration(firebaseAnalytics, storyName, episodeName != null ? episodeName : "", durationSeconds);

                Logger.Companion.create("StoryReadingDuration - endCount").debug(storyName + (episodeName != null ? episodeName : "") + String.valueOf(durationSeconds));
            }
        }

        // Initialize (reset) duration counters
        resetCounters(context);
    }
    /**
     * Pause counting and accumulate the latest reading duration.
     *
     * @param context       android context
     */
    public final void onPauseReading(Context context) {
        Logger.Companion.create("StoryReadingDuration - pauseCount").debug("");

        // The start time is cleared here, so counting stays stopped until onRestartReading saves a
        // new start.
        accumulateDuration(context);
    }
    /**
     * Accumulate the latest reading duration and start counting again.
     *
     * @param context       android context
     */
    public final void onRestartReading(Context context) {
        Logger.Companion.create("StoryReadingDuration - restartCount").debug("");

        accumulateDuration(context);

        // After a pause the start time is already cleared, so the paused gap adds nothing; only
        // the new start is recorded.
        AppPreferences.instance.saveStoryReadingStartTime(context);
    }
    /**
     * Reset the current story and the total reading duration in {@code AppPreferences}
     *
     * @param context       android context
     */
    private final void resetCounters(Context context) {
        Logger.Companion.create("StoryReadingDuration - reset").debug("");

        // This clears only the story and total; any pending start time is left in place.
        AppPreferences.instance.saveCurrentStory(context, "", (String)null);

        AppPreferences.instance.saveStoryReadingDuration(context, 0L);
    }
    /**
     * Add the latest reading duration to the total duration
     *
     * @param context       android context
     */
    private final void accumulateDuration(Context context) {
        Logger.Companion.create("StoryReadingDuration - plusCurrentDuration").debug("");

        long now = TimeProvider.INSTANCE.currentTimeMillis();

        long recentStartTime = AppPreferences.instance.getStoryReadingStartTime(context);

        // A start time of 0 means no open span, so there is nothing to add.
        if (recentStartTime != 0L) {

            long latestDuration = now - recentStartTime;
            long totalDurationBefore = AppPreferences.instance.getStoryReadingDuration(context);

            // A zero or negative span, e.g. after the clock moved backwards, is dropped, but the
            // start time is still cleared below.
            if (latestDuration > 0) {
                AppPreferences.instance.saveStoryReadingDuration(context, totalDurationBefore + latestDuration);
            }

            // Clearing the start makes the same span impossible to add twice on repeated calls.
            AppPreferences.instance.clearStoryReadingStartTime(context);

            Logger.Companion.create("StoryReadingDuration - plusCurrentDuration").debug(String.valueOf((double)latestDuration / 1_000.0));
        }
    }

    private ReadingDurationTracker() {
    }

    static {
        INSTANCE = new ReadingDurationTracker();
    }
}
