/*
 * Drives the story reader through Robolectric against a stub server. The app finds that server
 * through the tbc.api.base system property, and tests that change the server's data point it at a
 * copied directory through tbc.server.data. Most tests open the first episode in a bare host
 * activity through StoryPagingFragment with its media and scene URL maps. They then poll with
 * waitWithClock until the shown child fragment changes, tapping intros and chat rows along the
 * way, and check the saved reading position in the DatabaseHelper history for "story-midnight".
 * System properties, the login, the database helper instance and main-looper work queued by
 * downloads outlive a test unless tearDown resets them. Within a test, data must be copied and
 * edited before startServer, and the server must be running before story() or openFirstEpisode.
 */
package com.torvedor.enterprise.android.tbc.chat.request;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.chat.c.SceneParserTask;
import com.torvedor.enterprise.android.tbc.chat.view.CentralTextCell2;
import com.torvedor.enterprise.android.tbc.chat.view.StoryEndingButtonList;
import com.torvedor.enterprise.android.tbc.chat.view.TextBubbleCell;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.common.utils.ui.SceneLoadingDialogView;
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.SceneDownloadRetryView;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity;
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeBaseFragment;
import com.torvedor.enterprise.android.tbc.episode.request.StoryEpisodeListFragment;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.mainlanding.adapter.LandingPagerAdapter;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo;
import com.torvedor.enterprise.android.tbc.models.chat.EndingActionButton;
import com.torvedor.enterprise.android.tbc.models.chat.EndingImageCentralText;
import com.torvedor.enterprise.android.tbc.models.chat.Scene;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEnding;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.network.AwaitedResult;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;

import keystore.standin.AndroidKeyStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitFor;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitWithClock;
import static org.robolectric.Shadows.shadowOf;

/**
 * An episode of the replacement server opened in the reader, as EpisodeBaseFragment opens it:
 * the loading screen, the full-screen intro, then the chat scene's bubbles one tap at a time, with
 * the reading position saved; from the app's start, the next-episode card; a broken script reported
 * to the server and a media file the server lacks giving the retry screen. An overlay opened by
 * a row of the chat scene.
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

    /**
     * The Robolectric application, shared by the settings, database and login calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Started by startServer inside each test instead of in setUp, because some tests must prepare
     * copied data first. tearDown stops it, so every test must call startServer.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Installed first, before the database and login code below runs.
        AndroidKeyStoreStandIn.install();
        // A fixed ANDROID_ID, so code that reads it gets the same value in every test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // done by the app's start
        DatabaseHelper.companion.getOrCreate(context).prepareDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test, including one that never calls copyData, does not reuse this
        // test's server address or data directory.
        System.clearProperty("tbc.api.base");
        System.clearProperty("tbc.server.data");
        // the reader logged in by a test is kept in memory: the next test starts logged out
        LoginManager.INSTANCE.logout(context, null, false);
        server.stop();
        // The database helper is one per process: the next test starts from the shipped database,
        // not from the history read here.
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // Downloads still running answer on the main looper: they land here, not in the next test.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void startServer() throws Exception {
        // Started with 0, and the property is set from the server's own baseUrl, so the app's
        // requests go to this server.
        server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
    }

    /**
     * Fetches the story JSON, takes its "story" object, and parses that with the app's own story
     * Gson, so fields map as they do in the app.
     */
    private StoryInfo story() throws Exception {
        String json;
        try (InputStreamReader in = new InputStreamReader(
                new URL(server.baseUrl() + "/v1/stories/story-midnight").openStream(), StandardCharsets.UTF_8)) {
            json = new JsonParser().parse(in).getAsJsonObject().get("story").toString();
        }
        StoryInfo info = VolleyNetworkUtil.INSTANCE.getStoryGson().fromJson(json, StoryInfo.class);
        // the server lists episodes newest first; the story page shows an unread story's oldest first
        info.setDisplayStoryEpisode(new ArrayList<>(info.getStoryEpisode()));
        Collections.reverse(info.getDisplayStoryEpisode());
        return info;
    }

    /** Opens the first episode of "story-midnight" the way EpisodeBaseFragment.openScene does. */
    private StoryPagingFragment openFirstEpisode() throws Exception {
        StoryInfo info = story();
        // After the reversal in story(), index 0 is the oldest episode.
        StoryEpisode episode = info.getDisplayStoryEpisode().get(0);
        HashMap<String, String> mediaUrls = new HashMap<>();
        HashMap<String, String> sceneUrls = new HashMap<>();
        // Both maps are keyed by the episode's uuid and carry only this episode's URLs.
        mediaUrls.put(episode.getUuid(), episode.getMediaListUrl());
        sceneUrls.put(episode.getUuid(), episode.getContentUrl());

        // setup() takes the activity through create, start and resume, so its container exists
        // before the commit.
        ReaderHost host = Robolectric.buildActivity(ReaderHost.class).setup().get();
        StoryPagingFragment paging = StoryPagingFragment.newInstance(info, 0, null);
        paging.setMediaUrls(mediaUrls);
        paging.setSceneUrls(sceneUrls);
        // commitNow attaches the fragment at once, so the caller can inspect its children without
        // idling the looper.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, paging).commitNow();
        return paging;
    }

    private static Fragment shown(StoryPagingFragment paging) {
        // The scene on screen is whichever child fragment sits in the paging fragment's own
        // flContainer, and it changes as scenes load.
        return paging.getChildFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String rowText(RecyclerView list, int position) {
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its visible rows.
        // Without a layout, findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The cast fails for a row that is not a text bubble, such as the scene media row.
        TextBubbleCell cell = (TextBubbleCell) list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) cell.getContentTextView()).getText().toString();
    }

    /** Taps on through the episode's scenes (the intro, then the chat's rows) until its ending rows show. */
    private static StoryChatFragment readToTheEnding(StoryPagingFragment paging) throws Exception {
        // Each poll does at most one step: it advances an intro, or taps the chat once while no
        // ending rows exist. A loading screen or other fragment just returns false, so polling
        // continues, and the wait ends as soon as endings are present.
        waitWithClock("the ending", () -> {
            Fragment scene = shown(paging);
            if (scene instanceof StoryChatIntroFragment) ((StoryChatIntroFragment) scene).advance();
            if (!(scene instanceof StoryChatFragment)) return false;
            StoryChatAdapter adapter = (StoryChatAdapter) ((RecyclerView) scene.getView().findViewById(R.id.rvStoryChat)).getAdapter();
            if (adapter.getEndings().length > 0) return true;
            ((StoryChatFragment) scene).onContentClick();
            return false;
        });
        return (StoryChatFragment) shown(paging);
    }

    @Test
    public void episodeLoadsThenShowsTheIntroAndTheChatBubblesAndSavesTheRow() throws Exception {
        startServer();
        StoryPagingFragment paging = openFirstEpisode();
        // Right after the commit, before anything has downloaded, the loading screen is shown.
        assertTrue(shown(paging) instanceof ChatLoadingFragment);

        waitWithClock("the intro scene", () -> shown(paging) instanceof StoryChatIntroFragment);
        StoryChatIntroFragment intro = (StoryChatIntroFragment) shown(paging);
        // The intro may ignore advance until it allows dismissal, so advance is retried on each
        // poll with the looper idled to run the resulting transaction.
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

        // One tap adds the next row, taking the count from 2 to 3, and moves the saved history to
        // that row.
        chat.onContentClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Yes. What happened?", rowText(list, 1));
        assertEquals("s2", DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getSceneId());
        assertEquals("s2-2", DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getRowId());

        // tapping on through the last scene ends with the ending rows and their buttons
        StoryChatFragment last = readToTheEnding(paging);
        // Saved before reopening, to compare with the row where the resumed episode stops.
        String lastRow = DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getRowId();
        assertEquals("s3", DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getSceneId());
        StoryChatAdapter endings = (StoryChatAdapter) ((RecyclerView) last.getView().findViewById(R.id.rvStoryChat)).getAdapter();
        boolean buttons = false;
        // Any EndingActionButton among the endings passes.
        for (Object ending : endings.getEndings()) buttons |= ending instanceof EndingActionButton;
        assertTrue(buttons);
        // the first ending row shows the story's ending text
        CentralTextCell2 text = (CentralTextCell2) row(last.getView().findViewById(R.id.rvStoryChat), endings.getItems().length);
        assertEquals("The next episode is on its way.", text.getTvContent().getText().toString());

        // opened again, the episode resumes at the saved scene with its rows up to the saved one
        StoryPagingFragment again = openFirstEpisode();
        waitWithClock("the saved scene", () -> shown(again) instanceof StoryChatFragment);
        RecyclerView resumed = shown(again).getView().findViewById(R.id.rvStoryChat);
        StoryChatAdapter rows = (StoryChatAdapter) resumed.getAdapter();
        // On resume, the last loaded item is the row saved when the episode was left.
        assertEquals(lastRow, rows.getItems()[rows.getItems().length - 1].getId());
    }

    /** A copy of the replacement server's data, for a test to change before the server starts on it. */
    private static Path copyData() throws Exception {
        // Files.walk lists the source root first and each directory before its contents, so every
        // directory exists before files are copied into it.
        Path data = Files.createTempDirectory("stub-data");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Each path is rebuilt under the temp directory relative to the source root. The
                // root maps to the temp directory itself, which already exists, so
                // createDirectories simply returns.
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target); else Files.copy(file, target);
            }
        }
        // The next server to start reads this copy; tearDown clears the property.
        System.setProperty("tbc.server.data", data.toString());
        return data;
    }

    /**
     * From the app's start, a story of three episodes not read yet: its page lists episode 1
     * first; episode 2 read to its end shows the next-episode card, which opens episode 3.
     */
    @Test
    public void theNextEpisodeCardOpensTheFollowingEpisode() throws Exception {
        Path data = copyData();
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject midnight = seed.getAsJsonArray("stories").get(0).getAsJsonObject();
        // episode 2 ends in a chat scene as episode 1 does; episode 3 is the stock episode 2
        JsonArray episodes = midnight.getAsJsonArray("episodes");
        // deepCopy keeps the edits to the third episode from changing the second.
        JsonObject third = episodes.get(1).getAsJsonObject().deepCopy();
        third.addProperty("uuid", "ep-midnight-3");
        third.addProperty("sequence", "3");
        episodes.add(third);
        episodes.get(1).getAsJsonObject().addProperty("script", "midnight-ep1.xml");
        // Adds a CONTINUING entry to the story's ending map with its ending text.
        midnight.getAsJsonObject("storyEndingStoryCTAMap").add("CONTINUING", new JsonParser().parse("{\"endingText\": \"On to the next one.\"}"));
        Files.write(data.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        startServer();
        // Granted before MainActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // the landing's first cover is story-midnight
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer).getView()
                .findViewById(R.id.vpStoryCoverContainer);
        // The wait is for more than one cover, not just an adapter, so the covers have loaded from
        // the server.
        waitWithClock("the covers", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        ((LandingPagerAdapter) pager.getAdapter()).getFragmentAt(0).getView().findViewById(R.id.ivStoryCover).performClick();
        // The story page activity is built from the intent the cover click recorded on
        // MainActivity.
        FragmentManager fragments = Robolectric.buildActivity(StoryEpisodeActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().getSupportFragmentManager();
        waitWithClock("the story page", () -> fragments.findFragmentById(R.id.flContainer) instanceof StoryEpisodeListFragment);
        Fragment page = fragments.findFragmentById(R.id.flContainer);
        RecyclerView list = page.getView().findViewById(R.id.rvEpisodeList);
        // Four rows for three episodes: row 1 shows episode "1", so the click on row 2 opens
        // episode 2.
        waitWithClock("the episodes", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvEpisodeName)).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the warning shows the first time only
        DialogFragment warning = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("WarningViewDialogFragment");
        // Agreeing dismisses the warning. If the warning was already accepted in an earlier run,
        // no dialog is found and the click is skipped.
        if (warning != null) warning.getView().findViewById(R.id.tvAgree).performClick();
        waitWithClock("the reader", () -> fragments.findFragmentById(R.id.flContainer) instanceof StoryPagingFragment);
        StoryPagingFragment paging = (StoryPagingFragment) fragments.findFragmentById(R.id.flContainer);

        StoryChatFragment last = readToTheEnding(paging);
        DatabaseHelper db = DatabaseHelper.companion.getOrCreate(context);
        assertEquals("ep-midnight-2", db.getHistoryStatus("story-midnight").getEpisodeId());
        RecyclerView chat = last.getView().findViewById(R.id.rvStoryChat);
        StoryChatAdapter rows = (StoryChatAdapter) chat.getAdapter();
        // The card is the last ending row. Items come first and endings after them, so its index
        // is items + endings - 1; for example, 4 items and 3 endings put it at 6.
        int card = rows.getItems().length + rows.getEndings().length - 1;
        assertTrue(rows.getEndings()[rows.getEndings().length - 1] instanceof EndingImageCentralText);
        row(chat, card).performClick();
        // Both scenes are StoryChatFragment instances, so the new scene is recognised by being a
        // different instance from last.
        waitWithClock("episode 3", () -> shown(paging) instanceof StoryChatFragment && shown(paging) != last);
        assertEquals("Sorry, my phone died.", rowText(shown(paging).getView().findViewById(R.id.rvStoryChat), 0));
        assertEquals("ep-midnight-3", db.getHistoryStatus("story-midnight").getEpisodeId());
    }

    @Test
    public void aBrokenScriptIsReportedAndAMediaFileTheServerLacksShowsTheRetryScreen() throws Exception {
        Path data = copyData();
        Path script = data.resolve("scripts/midnight-ep1.xml");
        String xml = new String(Files.readAllBytes(script), StandardCharsets.UTF_8);
        // replace changes every "<items>" in the script, so each item list starts with the bad
        // item. Its "shout" style is what produces the style (Text) line expected in the report.
        Files.write(script, xml.replace("<items>", "<items><item type=\"text\" style=\"shout\" position=\"left\" id=\"bad\"><text>!</text></item>")
                .getBytes(StandardCharsets.UTF_8));
        startServer();
        StoryPagingFragment paging = openFirstEpisode();
        // the media list is already made; the intro's background image is then missing
        waitWithClock("the media list", () -> paging.getFileInfoMap() != null);
        // The file is deleted only after the media list exists, so the list still names the file
        // and its later download fails.
        Files.delete(data.resolve("files/images/scene-room.png"));

        waitWithClock("the retry screen", () -> shown(paging) instanceof SceneMediaDownloadRetryFragment);
        SceneDownloadRetryView retry = shown(paging).getView().findViewById(R.id.vRetryView);
        assertTrue(retry.isShown());
        // The report may arrive after the retry screen, so it is awaited separately, and exactly
        // one report is expected.
        waitWithClock("the error report", () -> server.episodeErrors().size() == 1);
        JsonObject report = server.episodeErrors().get(0);
        assertEquals("ep-midnight-1", report.get("episodeUuid").getAsString());
        assertEquals("The First Message", report.get("episodeName").getAsString());
        // The whole report text is the failure message, so a mismatch shows what the server
        // actually received.
        assertTrue(report.get("xmlError").getAsString(), report.get("xmlError").getAsString().contains("<item id=\"bad\"> missing or mismatched: style (Text)"));
    }

    /** The chat's row at position, scrolled to and laid out on screen. */
    private static View row(RecyclerView list, int position) {
        // Scrolling before the layout makes the RecyclerView bind the row at position even when it
        // lies below the first screen.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The chat's last row, the scene media row, as laid out on screen. */
    private static View lastRow(RecyclerView list) {
        return row(list, list.getAdapter().getItemCount() - 1);
    }

    /**
     * The reader at the end of the chat of s2 while the media of s3 still downloads: the chat's last
     * row shows the loading view until s3 arrives and shows.
     */
    @Test
    public void aLaterSceneStillDownloadingShowsTheLoadingRowInTheChatUntilItArrives() throws Exception {
        startServer();
        StoryPagingFragment paging = openFirstEpisode();
        // a slow network: the download of s3's media waits until the test lets it go
        List<Runnable> s3Download = new ArrayList<>();
        // Every AsyncTask started from here on is passed through this executor. The first task
        // submitted while s3's status is DOWNLOADING is held in s3Download, and every other task
        // runs on the serial executor. The check happens at submission time, so only s3's first
        // download task is held.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (s3Download.isEmpty() && paging.getDownloadStatusMap().get("s3") == MediaDownloadStatus.DOWNLOADING) {
                s3Download.add(task);
            } else {
                AsyncTask.SERIAL_EXECUTOR.execute(task);
            }
        });

        // the reader taps on to the end of s2, its list laid out on screen after each tap
        waitWithClock("the chat waiting for s3", () -> {
            Fragment scene = shown(paging);
            if (scene instanceof StoryChatIntroFragment) ((StoryChatIntroFragment) scene).advance();
            if (!(scene instanceof StoryChatFragment)) return false;
            // Lays out the last row after each tap, as a real screen would.
            lastRow(scene.getView().findViewById(R.id.rvStoryChat));
            // Once the chat reports that it is downloading, the reader has reached the end of s2
            // and is waiting on s3, so tapping stops.
            if (((StoryChatFragment) scene).isDownloading()) return true;
            ((StoryChatFragment) scene).onContentClick();
            return false;
        });
        StoryChatFragment chat = (StoryChatFragment) shown(paging);
        View loading = lastRow(chat.getView().findViewById(R.id.rvStoryChat));
        assertTrue(loading instanceof SceneLoadingDialogView);
        assertTrue("the loading row shows", loading.isShown());

        // Running the held task on the serial executor lets s3's download finish.
        AsyncTask.SERIAL_EXECUTOR.execute(s3Download.get(0));
        // s3 is recognised as a new chat fragment, different from the one that showed the loading
        // row.
        waitWithClock("s3", () -> shown(paging) instanceof StoryChatFragment && shown(paging) != chat);
        assertEquals("s3", DatabaseHelper.companion.getOrCreate(context).getHistoryStatus("story-midnight").getSceneId());
    }

    /**
     * A logged-in reader at the ending of a back-on story taps its back-on button after the access
     * token has expired: the token is refreshed once and the vote sent again and counted.
     */
    @Test
    public void theBackOnButtonWithAnExpiredTokenRefreshesItAndTheVoteIsCounted() throws Exception {
        Path data = copyData();
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(data.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject midnight = seed.getAsJsonArray("stories").get(0).getAsJsonObject();
        midnight.addProperty("type", "BACK_ON");
        midnight.getAsJsonObject("storyEndingStoryCTAMap").add("UPCOMING", new JsonParser().parse(
                "{\"endingText\": \"Bring it back?\", \"buttonList\": [{\"type\": \"BACK_ON\", \"action\": \"backon\"}]}"));
        Files.write(data.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        startServer();
        AwaitedResult<ReaderInfo> login = new AwaitedResult<>();
        LoginManager.INSTANCE.loginWithPhone(context, "91234567", "demo-pass", "852", login);
        // Any result other than a ReaderInfo fails the test, and the result is printed as the
        // message.
        assertTrue(login.await().toString(), login.await() instanceof ReaderInfo);

        RecyclerView chat = readToTheEnding(openFirstEpisode()).getView().findViewById(R.id.rvStoryChat);
        StoryChatAdapter rows = (StoryChatAdapter) chat.getAdapter();
        int buttons = rows.getItems().length;
        while (!(rows.getEndings()[buttons - rows.getItems().length] instanceof EndingActionButton)) buttons++;
        StoryEndingButtonList backOn = (StoryEndingButtonList) row(chat, buttons);
        // Tokens are expired after login and reading, just before the tap, so only the vote
        // request meets an expired token.
        server.expireAccessTokens();
        backOn.getLlActionButton().getChildAt(0).findViewById(R.id.llActionButtonItem).performClick();

        // Two calls to the backon endpoint mean the first was rejected and a second was sent after
        // the refresh. The wait also ends on logout, so a failed refresh fails at the next
        // assertion instead of waiting out the timeout.
        waitFor("the vote or the logout", () -> server.calls("/v1/backon/") == 2 || !LoginManager.INSTANCE.isLoggedIn(context));
        assertTrue("still logged in", LoginManager.INSTANCE.isLoggedIn(context));
        assertEquals(1, server.calls("/v1/readers/refreshToken"));
        // Read back from the server after the two vote calls: a single counted vote.
        assertEquals(Integer.valueOf(1), story().getBackonCurrentCount());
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

        // Looked up in the host activity's fragment manager under its class name as the tag.
        OverlayDialogFragment overlay = (OverlayDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(OverlayDialogFragment.class.getName());
        assertTrue(overlay.isResumed());
        RecyclerView list = chat.getView().findViewById(R.id.rvStoryChat);
        chat.onContentClick();
        // The count stays at two rows after the tap, so the tap did not add a row while the
        // overlay shows.
        assertEquals("the chat waits while the overlay shows", 2, list.getAdapter().getItemCount());

        overlay.getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passes whether the dismissal is still in progress or already finished.
        assertTrue(overlay.isRemoving() || !overlay.isAdded());
        chat.onContentClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the overlay gone, the same tap adds the second bubble.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("What?", rowText(list, 1));
    }
}
