package com.torvedor.enterprise.android.tbc.chat.request;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.chat.view.TextBubbleCell;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.SceneDownloadRetryView;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12: an episode of the replacement server opened in the reader, as EpisodeBaseFragment opens it:
 * the loading screen, the full-screen intro, then the chat scene's bubbles one tap at a time, with
 * the reading position saved; a media file the server lacks gives the retry screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeReaderTest {

    /** The activity that holds the reader, with the flContainer the episode screens replace. */
    public static class ReaderHost extends BaseActivity {
        @Override
        public int getLayoutResId() {
            return R.layout.fragment_chat_paging;
        }

        @Override
        public String getScreenName() {
            return "";
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        XmlObjectParser.Companion.registerDefaults();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // done by the app's start
        DatabaseHelper.companion.getOrCreate(context).prepareDatabase();
    }

    @After
    public void tearDown() {
        System.clearProperty("tbc.api.base");
        System.clearProperty("tbc.server.data");
        server.stop();
    }

    private void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // the reader's own delays (showing scenes, typing) run on the looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Opens the first episode of "story-midnight" the way EpisodeBaseFragment.openScene does. */
    private StoryPagingFragment openFirstEpisode() throws Exception {
        String json;
        try (InputStreamReader in = new InputStreamReader(
                new URL(server.baseUrl() + "/v1/stories/story-midnight").openStream(), StandardCharsets.UTF_8)) {
            json = new JsonParser().parse(in).getAsJsonObject().get("story").toString();
        }
        StoryInfo info = VolleyNetworkUtil.INSTANCE.getStoryGson().fromJson(json, StoryInfo.class);
        info.setDisplayStoryEpisode(new ArrayList<>(info.getStoryEpisode()));
        StoryEpisode episode = info.getDisplayStoryEpisode().get(0);
        HashMap<String, String> mediaUrls = new HashMap<>();
        HashMap<String, String> sceneUrls = new HashMap<>();
        mediaUrls.put(episode.getUuid(), episode.getMediaListUrl());
        sceneUrls.put(episode.getUuid(), episode.getContentUrl());

        ReaderHost host = Robolectric.buildActivity(ReaderHost.class).setup().get();
        StoryPagingFragment paging = StoryPagingFragment.newInstance(info, 0, null);
        paging.setMediaUrls(mediaUrls);
        paging.setSceneUrls(sceneUrls);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, paging).commitNow();
        return paging;
    }

    private static Fragment shown(StoryPagingFragment paging) {
        return paging.getChildFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String rowText(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextBubbleCell cell = (TextBubbleCell) list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) cell.getContentTextView()).getText().toString();
    }

    @Test
    public void episodeLoadsThenShowsTheIntroAndTheChatBubblesAndSavesTheRow() throws Exception {
        startServer();
        StoryPagingFragment paging = openFirstEpisode();
        assertTrue(shown(paging) instanceof ChatLoadingFragment);

        waitFor("the intro scene", () -> shown(paging) instanceof StoryChatIntroFragment);
        StoryChatIntroFragment intro = (StoryChatIntroFragment) shown(paging);
        waitFor("the intro to be dismissable", () -> {
            intro.advance();
            shadowOf(Looper.getMainLooper()).idle();
            return shown(paging) instanceof StoryChatFragment;
        });

        StoryChatFragment chat = (StoryChatFragment) shown(paging);
        RecyclerView list = chat.getView().findViewById(R.id.rvStoryChat);
        // one bubble and the scene media row
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Are you still awake?", rowText(list, 0));

        chat.onContentClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Yes. What happened?", rowText(list, 1));
        assertEquals("s2", DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getSceneId());
        assertEquals("s2-2", DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getRowId());
    }

    @Test
    public void aMediaFileTheServerLacksShowsTheRetryScreen() throws Exception {
        Path data = Files.createTempDirectory("stub-data");
        Path source = new java.io.File("stubs/server/data").toPath();
        try (java.util.stream.Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target); else Files.copy(file, target);
            }
        }
        System.setProperty("tbc.server.data", data.toString());
        startServer();
        StoryPagingFragment paging = openFirstEpisode();
        // the media list is already made; the intro's background image is then missing
        waitFor("the media list", () -> paging.getFileInfoMap() != null);
        Files.delete(data.resolve("files/images/scene-room.png"));

        waitFor("the retry screen", () -> shown(paging) instanceof SceneMediaDownloadRetryFragment);
        SceneDownloadRetryView retry = shown(paging).getView().findViewById(R.id.vRetryView);
        assertTrue(retry.isShown());
    }
}
