/*
 * Gson type token for StoryStage, used by getAllStories to decode the stage column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryStage;

public final class StoryStageType extends TypeToken<StoryStage> {
    StoryStageType() {
    }
}
