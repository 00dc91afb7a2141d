/*
 * Chooses the episode list order for a story by whether the local database holds a read-episode
 * entry for it, and exposes one shared instance.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.sort;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeBaseFragment;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;

public final class SortOrderResolver {
    public static SortOrderResolver INSTANCE = null;

    static {
        // Class initialisation builds the one instance, and its constructor stores itself in
        // INSTANCE.
        new SortOrderResolver();
    }

    private SortOrderResolver() {
        INSTANCE = this;
    }

    // Stories with a stored record are listed newest first
    public final EpisodeBaseFragment.SortOrder resolveSortOrder(Context context, StoryInfo storyInfo) {
        // The lookup uses the story uuid and an empty second key; a null result gives ascending,
        // and any stored entry gives descending.
        return DatabaseHelper.companion.getOrCreate(context)
                .getReadEpisode(storyInfo.getUuid(), "") == null
                ? EpisodeBaseFragment.SortOrder.ASCENDING
                : EpisodeBaseFragment.SortOrder.DESCENDING;
    }
}
