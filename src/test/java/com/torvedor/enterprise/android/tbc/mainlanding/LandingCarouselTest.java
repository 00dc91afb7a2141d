/*
 * Runs MainLandingFragment inside a bare BaseActivity against a StubServer fed from a changed copy
 * of the repository's stub data. The test then checks the highlight carousel's page counter, its
 * timed advance and the story page it opens. Setup links the data's scripts and files folders into
 * a temporary folder and writes a seed.json in which every promotion is INACTIVE. A local waitFor
 * drains the main looper in 10 ms steps until a condition holds or 500 rounds pass, and the
 * assertions after each call report any failure.
 */
package com.torvedor.enterprise.android.tbc.mainlanding;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.mainlanding.adapter.LandingPagerAdapter;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.MainLandingFragment;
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
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With three highlighted stories on the server, the landing tab shows "1/3", moves on by
 * itself after 3 s, and a tap on a cover opens the story page with that story.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingCarouselTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /**
     * Gives BaseActivity a screen name so that it can be launched bare as the fragment's host.
     */
    public static class HostActivity extends BaseActivity {
        public String getScreenName() {
            return "test";
        }
    }

    /**
     * The stock seed (three highlighted stories) with its promotions switched off.
     */
    @Before
    public void startServer() throws Exception {
        Path dir = Paths.get("").toAbsolutePath();
        // Climbs from the working directory until a folder holding stubs/server/data is found, so
        // the test runs from the module or from the repository root. getParent() returns null
        // above the file system root, which would make this loop throw.
        while (!Files.isDirectory(dir.resolve("stubs/server/data"))) {
            dir = dir.getParent();
        }
        Path data = dir.resolve("stubs/server/data");
        File copy = folder.newFolder("data");
        // Symbolic links reuse the scripts and files folders in place, so only seed.json is a
        // changed copy.
        for (String sub : new String[]{"scripts", "files"}) {
            Files.createSymbolicLink(copy.toPath().resolve(sub), data.resolve(sub).toAbsolutePath());
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement promotion : seed.getAsJsonArray("promotions")) {
            // Each promotion in the parsed seed is marked INACTIVE, and the seed is then written
            // back as compact JSON.
            promotion.getAsJsonObject().addProperty("status", "INACTIVE");
        }
        Files.write(copy.toPath().resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before start(), so the server loads the copy instead of the stock
        // data.
        System.setProperty(StubServer.DATA_PROPERTY, copy.getAbsolutePath());
        server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Both properties are cleared, so a later test in the same JVM does not pick up this
        // server's address or data.
        System.clearProperty("tbc.api.base");
        System.clearProperty(StubServer.DATA_PROPERTY);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 500 rounds, at least five seconds of sleeping plus looper time.
        // Callers assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void highlightsShowTheirCountAdvanceAndOpenTheStory() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // MainActivity readies the story database at start
        DatabaseHelper.companion.getOrCreate(activity).prepareDatabase();
        MainLandingFragment landing = MainLandingFragment.factory.newInstance(null, null, null);
        // commitNow attaches the fragment and creates its view before getView() is used below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, landing).commitNow();

        TextView title = (TextView) landing.getView().findViewById(R.id.tvIndicatorTitle);
        ViewPager pager = (ViewPager) landing.getView().findViewById(R.id.vpStoryCoverContainer);
        // The counter reads 1/3 only after the highlights have loaded from the stub, so it is
        // polled.
        waitFor(() -> "1/3".contentEquals(title.getText()));
        assertEquals("1/3", title.getText().toString());
        // three covers, then the story lists
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // 3100 ms is just past the 3 s interval, so the carousel's timer fires once and the pager
        // moves from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitFor(() -> pager.getCurrentItem() == 1 && "2/3".contentEquals(title.getText()));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title.getText().toString());

        // getFragmentAt returns the cover fragment for the current page, and that cover's image is
        // tapped.
        Fragment cover = ((LandingPagerAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
        cover.getView().findViewById(R.id.ivStoryCover).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity", started.getComponent().getClassName());
        // The story travels as JSON under com.tbc.bundle.key.story, and finding a uuid key shows
        // that a story object was passed.
        assertTrue(started.getStringExtra("com.tbc.bundle.key.story").contains("\"uuid\""));
    }
}
