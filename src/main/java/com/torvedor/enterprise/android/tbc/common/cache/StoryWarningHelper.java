/*
 * Static helpers for story content warnings, reached through the companion object. One looks up
 * the stored warning definitions that match given keys. The other decides whether a warning must
 * be displayed, using the story's non-empty warning keys and a per-story shown flag.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.episode.helper.StoryPrefs;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.warning.WarningItem;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class StoryWarningHelper
{
    public static final Companion companion = new Companion();
    private static final String TAG = StoryWarningHelper.class.getSimpleName();

    public final static class Companion
    {
        public final ArrayList<WarningItem> filterWarningItems(Context context, ArrayList<String> warningKeys)
        {
            // The result follows the order of warningKeys, and a key matching several stored items
            // adds each of them; a null key list or a null stored list gives an empty list.
            WarningItem[] warningList = AppPreferences.instance.getWarningList(context);
            ArrayList<WarningItem> itemList = new ArrayList<>();
            if (!(warningKeys == null)) {
                for (String key : warningKeys) {
                    if (!(warningList == null)) {
                        int i = 0;
                        for (int length = warningList.length; i < length; i++)
                        {
                            WarningItem warnItem = warningList[i];
                            // areEqual compares null-safely, so a stored item with a null key
                            // matches only a null key.
                            if (Intrinsics.areEqual(warnItem.getKey(), key)) {
                                itemList.add(warnItem);
                            }
                        }
                    }
                }
            }
            return itemList;
        }

        // A story with warnings needs one until it was shown, and always when it is SIXTEEN_PLUS.
        public final boolean requiresWarning(Context context, StoryInfo storyInfo)
        {
            boolean showWarning = false;
            ArrayList<String> tempList = new ArrayList<>();
            ArrayList<String> warningList = storyInfo.getWarningList();

            if (warningList != null)
            {
                for (String warning : warningList)
                {
                    // Empty strings are ignored, so a list like ["", ""] counts as no warnings and
                    // returns false.
                    if (((CharSequence)warning).length() > 0) {
                        tempList.add(warning);
                    }
                }
            }

            if (tempList.size() > 0)
            {
                // The SIXTEEN_PLUS check is an exact, case-sensitive match on the non-empty keys;
                // after the warning was shown, ["sixteen_plus"] gives false.
                if (!StoryPrefs.INSTANCE.isStoryWarningShown(context, storyInfo.getUuid())) {
                    showWarning = true;
                } else {showWarning = tempList.contains("SIXTEEN_PLUS");}
            }

            return showWarning;
        }

        private Companion() {
        }
    }
}
