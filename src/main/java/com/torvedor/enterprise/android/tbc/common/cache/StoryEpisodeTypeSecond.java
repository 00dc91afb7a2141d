/*
 * Gson type token for StoryEpisode, used by getStoriesWithHistory to decode the last-episode JSON
 * column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;

public final class StoryEpisodeTypeSecond extends TypeToken<StoryEpisode> {
    StoryEpisodeTypeSecond() {
    }
}
