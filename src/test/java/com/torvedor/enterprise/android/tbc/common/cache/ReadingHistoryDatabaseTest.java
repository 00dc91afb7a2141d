/*
 * Writes reading history through DatabaseHelper after prepareDatabase. One story gets its history
 * from saveStoryInfo plus saveHistoryStatus with an explicit time of 100. The other gets it from
 * saveToHistory with an episode index and scene and row ids. The test then reads back the listing
 * order from getStoriesWithHistory, the stored episode id, and the last episode's name. Saving a
 * status again is used to show that the order follows the latest save.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.history.HistoryStatus;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The reading history: DatabaseHelper's SQL against the shipped assets/TBC.db. */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryDatabaseTest {

    @Test
    public void historyListsStoriesLastViewedFirstAndNamesTheirLastEpisode() {
        DatabaseHelper database = DatabaseHelper.companion.getOrCreate(RuntimeEnvironment.getApplication());
        database.prepareDatabase();
        // The prepared database starts with no history, so the order checked later comes only from
        // the two saves below.
        assertEquals(0, database.getStoriesWithHistory().size());

        StoryInfo older = new StoryInfo("story-older");
        older.setStoryName("Older");
        StoryInfo newer = new StoryInfo("story-newer");
        newer.setStoryName("Newer");
        // The newer story needs an episode so that index 0 passed to saveToHistory resolves to
        // episode-1, whose name is read back later.
        newer.getStoryEpisodeForDisplay().add(
                new StoryEpisode("episode-1", "The first night", "", null, null, null, null, null, null, null, null));
        database.saveStoryInfo(older);
        database.saveHistoryStatus(new HistoryStatus("story-older", "", "", "", 100L));
        // Newer is listed first, so this record sorts ahead of the status saved above with time
        // 100.
        database.saveToHistory(newer, 0, "scene-3", "row-7");

        List<String> names = new ArrayList<>();
        for (StoryInfo story : database.getStoriesWithHistory()) {
            names.add(story.getStoryName());
        }
        assertEquals(List.of("Newer", "Older"), names);
        // The status stores the uuid of the episode at the saved index, not the index itself.
        assertEquals("episode-1", database.getHistoryStatus("story-newer").getEpisodeId());
        assertEquals("The first night", database.getLastEpisodeName("story-newer"));
        // A story that was never saved gives null, not an empty status, so callers must check for
        // null.
        assertNull(database.getHistoryStatus("story-unread"));

        // Saving a status again only refreshes its time: the older story comes first now.
        database.saveHistoryStatus(new HistoryStatus("story-older", "", "", "", 0L));
        assertEquals("Older", database.getStoriesWithHistory().get(0).getStoryName());
    }
}
