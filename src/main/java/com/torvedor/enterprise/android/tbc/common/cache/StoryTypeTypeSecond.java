/*
 * Gson type token for StoryType, used by getStoriesWithHistory to decode the type column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryType;

public final class StoryTypeTypeSecond extends TypeToken<StoryType> {
    StoryTypeTypeSecond() {
    }
}
