/*
 * Gson type token for StoryType, used by getAllStories to decode the type column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryType;

public final class StoryTypeType extends TypeToken<StoryType> {
    StoryTypeType() {
    }
}
