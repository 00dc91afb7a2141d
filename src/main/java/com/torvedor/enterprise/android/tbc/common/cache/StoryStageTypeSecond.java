/*
 * Gson type token for StoryStage, used by getStoriesWithHistory to decode the stage column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryStage;

public final class StoryStageTypeSecond extends TypeToken<StoryStage> {
    StoryStageTypeSecond() {
    }
}
