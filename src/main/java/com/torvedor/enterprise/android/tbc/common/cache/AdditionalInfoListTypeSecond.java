/*
 * Gson type token for ArrayList of StoryInfo.AdditionalInfo, used by getStoriesWithHistory when
 * decoding the additional-info JSON column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;

import java.util.ArrayList;

public final class AdditionalInfoListTypeSecond extends TypeToken<ArrayList<StoryInfo.AdditionalInfo>> {
    AdditionalInfoListTypeSecond() {
    }
}
