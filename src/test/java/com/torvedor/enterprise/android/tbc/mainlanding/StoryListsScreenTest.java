/*
 * Runs the story cover screen against a local StubServer whose seed is an edited copy of the
 * repository's data, then drives its status tabs through static helpers. startServer writes the
 * edited seed to a temporary folder, points the server's data property at it, starts the server
 * and sets the API base to it. stopServer undoes all three. Each tab swaps the cover's child
 * fragment, so the helpers wait for a new fragment and then for its adapter to hold enough
 * stories. They pump the main looper between checks so that network responses reach the UI.
 */
package com.torvedor.enterprise.android.tbc.mainlanding;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer;
import com.torvedor.enterprise.android.tbc.common.utils.ui.CommonEmptyErrorContainer;
import com.torvedor.enterprise.android.tbc.mainlanding.adapter.StoryGridViewAdapter;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.StoryCoverFragment2;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status tabs (from the config's story list filters) each list the server's stories of
 * their type, a paged list loads its next page at the bottom, an empty type shows the empty state,
 * and a tap opens the story page with the story.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryListsScreenTest {
    /**
     * Holds the edited data copy, which is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /**
     * A minimal BaseActivity that hosts the cover fragment. It only supplies the screen name that
     * BaseActivity asks for.
     */
    public static class HostActivity extends BaseActivity {
        public String getScreenName() {
            return "test";
        }
    }

    /**
     * The stock seed without its amateur stories and with 25 more completed ones, so one list is
     * empty and another has a second page.
     */
    @Before
    public void startServer() throws Exception {
        Path data = findData();
        File copy = folder.newFolder("data");
        // The scripts and files folders are linked rather than copied, so only seed.json differs
        // from the stock data.
        for (String sub : new String[]{"scripts", "files"}) {
            Files.createSymbolicLink(copy.toPath().resolve(sub), data.resolve(sub).toAbsolutePath());
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray stories = new JsonArray();
        JsonObject completed = null;
        for (int i = 0; i < seed.getAsJsonArray("stories").size(); i++) {
            JsonObject story = seed.getAsJsonArray("stories").get(i).getAsJsonObject();
            // Every AMATEUR_STORY is dropped, so the amateur tab comes back empty.
            if (!"AMATEUR_STORY".equals(story.get("type").getAsString())) {
                stories.add(story);
            }
            // Ends as the last COMPLETED story in seed order. With none in the seed it stays null,
            // and deepCopy below throws a NullPointerException.
            if ("COMPLETED".equals(story.get("type").getAsString())) {
                completed = story;
            }
        }
        // The test expects 26 completed stories in all: a first page of 20 and a second of 6.
        for (int i = 0; i < 25; i++) {
            JsonObject extra = completed.deepCopy();
            extra.addProperty("uuid", "story-extra-" + i);
            extra.addProperty("storyName", "Extra " + i);
            // The day is i + 1, zero-padded by %02d, so i = 0 gives day 01 and i = 24 gives day
            // 25. Each copy gets a distinct update time.
            extra.addProperty("updateAt", String.format("2020-01-%02dT09:00:00Z", i + 1));
            extra.add("episodes", new JsonArray());
            extra.addProperty("highlighted", false);
            stories.add(extra);
        }
        seed.add("stories", stories);
        Files.write(copy.toPath().resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The data property is set before start so the server reads the edited copy. Port 0 means
        // the real address is read back through baseUrl.
        System.setProperty(StubServer.DATA_PROPERTY, copy.getAbsolutePath());
        server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
    }

    /**
     * Walks up from the working directory to the first ancestor that has stubs/server/data. If
     * none has it, dir becomes null and resolve throws a NullPointerException.
     */
    private static Path findData() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.isDirectory(dir.resolve("stubs/server/data"))) {
            dir = dir.getParent();
        }
        return dir.resolve("stubs/server/data");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tbc.api.base");
        System.clearProperty(StubServer.DATA_PROPERTY);
    }

    /**
     * Polls at most 500 rounds, about 5 s of sleep, idling the main looper each round so posted
     * callbacks run. On a timeout it returns quietly and leaves the failure to the next assertion.
     * The last idle runs anything posted after the final check.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shownList(StoryCoverFragment2 cover) {
        return cover.getChildFragmentManager().findFragmentById(R.id.flStoryCoverFragmentContainer);
    }

    private static RecyclerView listOf(Fragment list) {
        return (RecyclerView) list.getView().findViewById(R.id.rvRecyclerView);
    }

    /**
     * Returns an empty list while no list fragment or view exists yet, so waits can poll before
     * the tab has loaded.
     */
    private static List<String> namesShown(StoryCoverFragment2 cover) {
        List<String> names = new ArrayList<>();
        Fragment list = shownList(cover);
        if (list != null && list.getView() != null) {
            StoryGridViewAdapter adapter = (StoryGridViewAdapter) listOf(list).getAdapter();
            for (StoryInfo story : adapter.getStories()) {
                names.add(story.getStoryName());
            }
        }
        return names;
    }

    /**
     * The fragment shown before the switch is captured first. Otherwise the wait could end on the
     * old tab's list if that list already held enough stories.
     */
    private static List<String> showTab(StoryCoverFragment2 cover, int position, int expected) throws InterruptedException {
        Fragment before = shownList(cover);
        StoryCoverFragment2.selectTab(cover, position);
        // the tab's own list, not the one it replaces
        waitFor(() -> shownList(cover) != before && namesShown(cover).size() >= expected);
        return namesShown(cover);
    }

    @Test
    public void statusTabsListTheServersStoriesOfEachType() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The filters are saved before the cover is created, so the tabs it builds come from them.
        AppPreferences.instance.saveStoryListFilterList(activity, Arrays.asList("COMPLETED", "AMATEUR_STORY"));
        StoryCoverFragment2 cover = StoryCoverFragment2.Companion.create();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cover).commitNow();
        cover.setUserVisibleHint(true);

        // tabs: all, amateur, back on, completed
        List<String> all = showTab(cover, 0, 3);
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Midnight Messages", "Letters from the Garden", "The Lighthouse Chat")));
        assertEquals(Arrays.asList("The Last Night Bus"), showTab(cover, 2, 1));

        // The first request returns one page of 20.
        List<String> completed = showTab(cover, 3, 20);
        assertEquals(20, completed.size());
        assertEquals("The Lighthouse Chat", completed.get(0));
        RecyclerView recyclerView = listOf(shownList(cover));
        // Scrolling to the last row loads the next page of 6, giving 26.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        waitFor(() -> namesShown(cover).size() >= 26);
        assertEquals(26, namesShown(cover).size());

        // An empty tab gives no count to wait on. The test waits for the view, sleeps 300 ms for
        // the request, then runs a wait that never succeeds, all 500 rounds, so the response has
        // been handled before the assertions.
        StoryCoverFragment2.selectTab(cover, 1);
        waitFor(() -> shownList(cover) != null && shownList(cover).getView() != null);
        Thread.sleep(300);
        waitFor(() -> false);
        assertEquals(0, namesShown(cover).size());
        BaseRecyclerViewContainer container = (BaseRecyclerViewContainer) shownList(cover).getView().findViewById(R.id.recyclerViewContainer);
        // The container shows EMPTY, not an error state.
        assertEquals(CommonEmptyErrorContainer.ViewState.EMPTY, container.getViewState());

        // a tap opens the story page with the story
        showTab(cover, 2, 1);
        RecyclerView backOn = listOf(shownList(cover));
        // RecyclerView only creates view holders during layout. Without measure and layout,
        // findViewHolderForAdapterPosition returns null.
        backOn.measure(0, 0);
        backOn.layout(0, 0, 480, 800);
        backOn.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity", started.getComponent().getClassName());
        assertTrue(started.getStringExtra("com.tbc.bundle.key.story").contains("story-nightbus"));
    }
}
