/*
 * Keeps small per-device story flags and hint counters in one SharedPreferences file, plus four
 * story lists held only in static memory. Every preference method goes through getPreferences,
 * which opens the file on first use and reuses it afterward. The warning flag is stored per story
 * under a key formatted from its UUID. Two shared counters track how often the click-to-continue
 * hint was counted in the story chat and in the scene intro, and each canShow method allows its
 * hint while the counter is below the threshold.
 */
package com.torvedor.enterprise.android.tbc.episode.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.models.story.StoryList;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class StoryPrefs {
    public static final StoryPrefs INSTANCE;

    /**
     * Cached on first access by getPreferences and shared by every later call, whatever context
     * that call passes.
     */
    private static SharedPreferences preferences;

    private static String prefName;

    private static String warningShownKeyFormat;

    private static String storyChatClickCountKey;

    private static String sceneIntroClickCountKey;

    /**
     * With 5, a hint can be shown while its counter is 0 through 4, so five increments turn it
     * off.
     */
    private static int clickThreshold;

    /**
     * These four lists live only in static fields; they are never written to the preferences file
     * and are gone when the process ends.
     */
    private static StoryList storyList;

    private static StoryList secondStoryList;

    private static StoryList thirdStoryList;

    private static StoryList fourthStoryList;

    private StoryPrefs() {
    }

    public final boolean isStoryWarningShown(Context context, String storyUUID) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(storyUUID, "storyUUID");
        SharedPreferences preferences = getPreferences(context);
        Object[] arrayOfObject = new Object[] { storyUUID };
        // The key is the format with the UUID substituted, so story "abc" reads
        // IS_STORY_WARNING_SHOWN_abc; a story never marked returns false.
        String key = String.format(warningShownKeyFormat, Arrays.copyOf(arrayOfObject, arrayOfObject.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) key, "java.lang.String.format(this, *args)");
        return preferences.getBoolean(key, false);
    }

    public final boolean setStoryWarningShown(Context context, String storyUUID, boolean isShown) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(storyUUID, "storyUUID");
        SharedPreferences.Editor editor = getPreferences(context).edit();
        Object[] arrayOfObject = new Object[] { storyUUID };
        String key = String.format(warningShownKeyFormat, Arrays.copyOf(arrayOfObject, arrayOfObject.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) key, "java.lang.String.format(this, *args)");
        // commit writes synchronously, and its success flag is what the caller gets back.
        return editor.putBoolean(key, isShown).commit();
    }


    public final boolean canShowSceneIntroClick(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return getSceneIntroCount(context) < clickThreshold;
    }

    public final boolean incrementSceneIntroCount(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Logger.Companion.create("asd").debug("increment in scene intro");
        // The new value is the count read from the same file plus one, so a count of 4 becomes 5
        // and canShowSceneIntroClick then returns false.
        return getPreferences(context).edit().putInt(sceneIntroClickCountKey, getSceneIntroCount(context) + 1).commit();
    }

    private final int getSceneIntroCount(Context context) {
        // A missing key counts as 0, so on a fresh install the hint starts out allowed.
        return getPreferences(context).getInt(sceneIntroClickCountKey, 0);
    }

    public final boolean canShowStoryChatClick(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return getStoryChatCount(context) < clickThreshold;
    }

    public final boolean incrementStoryChatCount(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Logger.Companion.create("asd").debug("increment in story chat");
        // Uses the same read-then-write as the scene intro counter but on its own key, so the two
        // hints are limited independently.
        return getPreferences(context).edit().putInt(storyChatClickCountKey, getStoryChatCount(context) + 1).commit();
    }

    private final int getStoryChatCount(Context context) {
        return getPreferences(context).getInt(storyChatClickCountKey, 0);
    }

    // Lazily opens the preferences file once and caches it.
    private final SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = StoryPrefs.preferences;
        if (preferences == null) {
            // Only the first caller's context opens the file; once the field is set, later
            // contexts are ignored.
            preferences = context.getSharedPreferences(prefName, 0);
            StoryPrefs.preferences = preferences;
            Intrinsics.checkExpressionValueIsNotNull((Object) preferences, "context.getSharedPrefere\u2026nces = this\n            }");
        }
        return preferences;
    }

    public final StoryList getStoryList() {
        return storyList;
    }

    public final void setStoryList(StoryList storyList) {
        this.storyList = storyList;
    }

    public final StoryList getSecondStoryList() {
        return secondStoryList;
    }

    public final void setSecondStoryList(StoryList secondStoryList) {
        this.secondStoryList = secondStoryList;
    }

    public final StoryList getThirdStoryList() {
        return thirdStoryList;
    }

    /**
     * Stores into the third list, which getThirdStoryList reads back.
     */
    public final void setFeaturedStoryList(StoryList storyList) {
        this.thirdStoryList = storyList;
    }

    public final StoryList getFourthStoryList() {
        return fourthStoryList;
    }

    /**
     * Stores into the fourth list, which getFourthStoryList reads back.
     */
    public final void setRecentStoryList(StoryList fourthStoryList) {
        this.fourthStoryList = fourthStoryList;
    }

    static {
        StoryPrefs storyPrefs;
        storyPrefs = new StoryPrefs();
        INSTANCE = storyPrefs;
        prefName = "STORY_MANAGER_PREF_NAME";
        warningShownKeyFormat = "IS_STORY_WARNING_SHOWN_%s";
        storyChatClickCountKey = "KEY_CLICK_TO_CONTINUE_COUNT_IN_STORY_CHAT";
        sceneIntroClickCountKey = "KEY_CLICK_TO_CONTINUE_COUNT_IN_SCENE_INTRO";
        clickThreshold = 5;
    }
}
