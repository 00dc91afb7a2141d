/*
 * Gson type token for StoryStatus, used by getAllStories to decode the status column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryStatus;

public final class StoryStatusType extends TypeToken<StoryStatus> {
    StoryStatusType() {
    }
}
