package com.torvedor.enterprise.android.tbc.chat.request;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.chat.c.SceneParserTask;
import com.torvedor.enterprise.android.tbc.chat.view.TextBubbleCell;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.SceneDownloadRetryView;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeBaseFragment;
import com.torvedor.enterprise.android.tbc.models.chat.EndingActionButton;
import com.torvedor.enterprise.android.tbc.models.chat.Scene;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEnding;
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

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitWithClock;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12: an episode of the replacement server opened in the reader, as EpisodeBaseFragment opens it:
 * the loading screen, the full-screen intro, then the chat scene's bubbles one tap at a time, with
 * the reading position saved; a broken script reported to the server and a media file the server
 * lacks giving the retry screen. J13: an overlay opened by a row of the chat scene.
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
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // done by the app's start
        DatabaseHelper.companion.getOrCreate(context).prepareDatabase();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("tbc.api.base");
        System.clearProperty("tbc.server.data");
        server.stop();
        // Downloads still running answer on the main looper: they land here, not in the next test.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
    }

    private StoryInfo story() throws Exception {
        String json;
        try (InputStreamReader in = new InputStreamReader(
                new URL(server.baseUrl() + "/v1/stories/story-midnight").openStream(), StandardCharsets.UTF_8)) {
            json = new JsonParser().parse(in).getAsJsonObject().get("story").toString();
        }
        StoryInfo info = VolleyNetworkUtil.INSTANCE.getStoryGson().fromJson(json, StoryInfo.class);
        info.setDisplayStoryEpisode(new ArrayList<>(info.getStoryEpisode()));
        return info;
    }

    /** Opens the first episode of "story-midnight" the way EpisodeBaseFragment.openScene does. */
    private StoryPagingFragment openFirstEpisode() throws Exception {
        StoryInfo info = story();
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

        waitWithClock("the intro scene", () -> shown(paging) instanceof StoryChatIntroFragment);
        StoryChatIntroFragment intro = (StoryChatIntroFragment) shown(paging);
        waitWithClock("the intro to be dismissable", () -> {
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

        // tapping on through the last scene ends with the ending rows and their buttons
        waitWithClock("the ending", () -> {
            Fragment scene = shown(paging);
            if (!(scene instanceof StoryChatFragment)) return false;
            StoryChatAdapter adapter = (StoryChatAdapter) ((RecyclerView) scene.getView().findViewById(R.id.rvStoryChat)).getAdapter();
            if (adapter.getEndings().length > 0) return true;
            ((StoryChatFragment) scene).onContentClick();
            return false;
        });
        StoryChatFragment last = (StoryChatFragment) shown(paging);
        String lastRow = DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getRowId();
        assertEquals("s3", DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getSceneId());
        StoryChatAdapter endings = (StoryChatAdapter) ((RecyclerView) last.getView().findViewById(R.id.rvStoryChat)).getAdapter();
        boolean buttons = false;
        for (Object ending : endings.getEndings()) buttons |= ending instanceof EndingActionButton;
        assertTrue(buttons);

        // opened again, the episode resumes at the saved scene with its rows up to the saved one
        StoryPagingFragment again = openFirstEpisode();
        waitWithClock("the saved scene", () -> shown(again) instanceof StoryChatFragment);
        RecyclerView resumed = shown(again).getView().findViewById(R.id.rvStoryChat);
        StoryChatAdapter rows = (StoryChatAdapter) resumed.getAdapter();
        assertEquals(lastRow, rows.getItems()[rows.getItems().length - 1].getId());
    }

    @Test
    public void aBrokenScriptIsReportedAndAMediaFileTheServerLacksShowsTheRetryScreen() throws Exception {
        Path data = Files.createTempDirectory("stub-data");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target); else Files.copy(file, target);
            }
        }
        Path script = data.resolve("scripts/midnight-ep1.xml");
        String xml = new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
        Files.write(script, xml.replace("<items>", "<items><item type=\"text\" style=\"shout\" position=\"left\" id=\"bad\"><text>!</text></item>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("tbc.server.data", data.toString());
        startServer();
        StoryPagingFragment paging = openFirstEpisode();
        // the media list is already made; the intro's background image is then missing
        waitWithClock("the media list", () -> paging.getFileInfoMap() != null);
        Files.delete(data.resolve("files/images/scene-room.png"));

        waitWithClock("the retry screen", () -> shown(paging) instanceof SceneMediaDownloadRetryFragment);
        SceneDownloadRetryView retry = shown(paging).getView().findViewById(R.id.vRetryView);
        assertTrue(retry.isShown());
        waitWithClock("the error report", () -> server.episodeErrors().size() == 1);
        JsonObject report = server.episodeErrors().get(0);
        assertEquals("ep-midnight-1", report.get("episodeUuid").getAsString());
        assertEquals("The First Message", report.get("episodeName").getAsString());
        assertTrue(report.get("xmlError").getAsString(), report.get("xmlError").getAsString().contains("<item id=\"bad\"> missing or mismatched: style (Text)"));
    }

    @Test
    public void anOverlayAfterARowOpensAndHoldsTheChatUntilItIsTapped() throws Exception {
        startServer();
        String xml = "<scenes><scene id=\"o1\"><meta style=\"chat\"/><items>"
                + "<item type=\"text\" style=\"chat\" position=\"left\" id=\"o1-1\"><name>Mia</name><text>Look.</text>"
                + "<overlay timing=\"after\" position=\"center\"><text>A face at the window.</text></overlay></item>"
                + "<item type=\"text\" style=\"chat\" position=\"right\" id=\"o1-2\"><name>Leo</name><text>What?</text></item>"
                + "</items></scene></scenes>";
        File file = File.createTempFile("overlay", ".xml");
        Files.write(file.toPath(), server.encryptScript(xml.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.US_ASCII));
        @SuppressWarnings("unchecked")
        Scene scene = ((XmlResult<ArrayList<Scene>>) new SceneParserTask().doInBackground(new String[]{file.getPath()})).getValue().get(0);
        StoryInfo info = story();
        StoryChatFragment chat = StoryChatFragment.Factory.newInstance(info, 0, "o1", scene.getConversations(), false,
                new StoryEnding(info, 0, 0, 2, EpisodeBaseFragment.SortOrder.DESCENDING), new LinkedHashMap<>(), null,
                EpisodeBaseFragment.SortOrder.DESCENDING);
        ReaderHost host = Robolectric.buildActivity(ReaderHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, chat).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        OverlayDialogFragment overlay = (OverlayDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(OverlayDialogFragment.class.getName());
        assertTrue(overlay.isResumed());
        RecyclerView list = chat.getView().findViewById(R.id.rvStoryChat);
        chat.onContentClick();
        assertEquals("the chat waits while the overlay shows", 2, list.getAdapter().getItemCount());

        overlay.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.isRemoving() || !overlay.isAdded());
        chat.onContentClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("What?", rowText(list, 1));
    }
}
