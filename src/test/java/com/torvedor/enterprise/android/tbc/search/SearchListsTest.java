/*
 * Exercises the search screen's two RecyclerView adapters and the recent-search store using
 * Robolectric views. Each adapter test builds its own view holder against a bare FrameLayout
 * parent, binds row 1 and taps the bound view. That tap reaches the listener installed on the
 * adapter beforehand. The recent-search test writes 21 entries through the shared AppPreferences
 * instance and reads them back as an insertion-ordered map, checking that the oldest entry is
 * dropped.
 */
package com.torvedor.enterprise.android.tbc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.FrameLayout;

import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.models.config.ConfigNameItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryCategoryItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.search.adapter.CategoryAdapter;
import com.torvedor.enterprise.android.tbc.search.adapter.StoryAdapter;
import com.torvedor.enterprise.android.tbc.search.ui.CategoryItemView;
import com.torvedor.enterprise.android.tbc.search.ui.SearchItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** The category grid, the title list and the recent-search rule. */
@RunWith(RobolectricTestRunner.class)
public class SearchListsTest {

    /**
     * The application context serves both as the parent view's context and as the context for the
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void categoryGridShowsEachCategoryAndHandsTheTappedOneOn() {
        // Each name item carries the same text in all three slots, so the row shows "Horror"
        // whichever slot the view reads.
        StoryCategoryItem love = new StoryCategoryItem("love", null, new ConfigNameItem("Love", "Love", "Love"));
        StoryCategoryItem horror = new StoryCategoryItem("horror", null, new ConfigNameItem("Horror", "Horror", "Horror"));
        CategoryAdapter adapter = new CategoryAdapter();
        adapter.setItems(Arrays.asList(love, horror));
        final List<StoryCategoryItem> tapped = new ArrayList<>();
        // The listener collects every tapped category so the test can check both how many taps
        // arrived and which object each one carried.
        adapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(StoryCategoryItem categoryItem) {
                tapped.add(categoryItem);
            }
        });
        assertEquals(2, adapter.getItemCount());

        // A plain FrameLayout is enough as the parent, since the holder is never attached to a
        // RecyclerView here.
        CategoryAdapter.CategoryViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // Binding position 1 rather than 0 shows the holder takes the second item, not merely the
        // first.
        adapter.onBindViewHolder(holder, 1);
        CategoryItemView view = (CategoryItemView) holder.itemView;
        assertEquals("Horror", view.getTvName().getText().toString());
        view.performClick();
        assertEquals(1, tapped.size());
        // assertSame checks that the listener receives the very object from the list, not an equal
        // copy.
        assertSame(horror, tapped.get(0));
    }

    @Test
    public void titleListShowsBothMatchesAndATapGivesTheStoryAndRow() {
        StoryAdapter adapter = new StoryAdapter();
        adapter.setItems(Arrays.asList(new StoryInfo("a", "Night Bus"), new StoryInfo("b", "Night Owl")));
        final List<Object> tapped = new ArrayList<>();
        // The listener records the uuid and then the row position into one list, so a single
        // equality check covers both.
        adapter.setListener(new StoryAdapter.StoryClickListener() {
            @Override
            public void onItemClick(StoryInfo storyInfo, int position) {
                tapped.add(storyInfo.getUuid());
                tapped.add(position);
            }
        });
        assertEquals(2, adapter.getItemCount());

        StoryAdapter.StoryViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 1);
        SearchItemView view = (SearchItemView) holder.itemView;
        assertEquals("Night Owl", view.getTvName().getText().toString());
        view.performClick();
        // Tapping row 1 must report uuid "b" together with position 1.
        assertEquals(Arrays.<Object>asList("b", 1), tapped);

        // Replacing the items with an empty list must bring the count down to zero.
        adapter.setItems(new ArrayList<StoryInfo>());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void recentSearchesKeepTheLatestTwenty() {
        AppPreferences preferences = AppPreferences.instance;
        // Twenty-one additions, story-0 through story-20, are one more than the limit being
        // checked.
        for (int i = 0; i < 21; i++) {
            preferences.addRecentSearch(context, new StoryInfo("story-" + i));
        }
        // The map keeps insertion order, so index 0 holds the oldest entry that survived.
        LinkedHashMap<String, StoryInfo> recent = preferences.getRecentSearchMap(context);
        List<String> keys = new ArrayList<>(recent.keySet());
        assertEquals(20, keys.size());
        // story-0, the first one added, is gone; the twenty that remain run from story-1 to
        // story-20.
        assertEquals("story-1", keys.get(0));
        assertEquals("story-20", keys.get(19));
    }
}
