package com.torvedor.enterprise.android.tbc.others;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.StubServerRule;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer;
import com.torvedor.enterprise.android.tbc.chat.request.StoryChatFragment;
import com.torvedor.enterprise.android.tbc.chat.request.StoryChatIntroFragment;
import com.torvedor.enterprise.android.tbc.chat.request.StoryPagingFragment;
import com.torvedor.enterprise.android.tbc.chat.view.TextBubbleCell;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity;
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeGridFragment;
import com.torvedor.enterprise.android.tbc.episode.request.StoryEpisodeListFragment;
import com.torvedor.enterprise.android.tbc.mainlanding.adapter.LandingPagerAdapter;
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus;
import com.torvedor.enterprise.android.tbc.permission.dialog.WriteSettingPermissionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitFor;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitWithClock;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's toolbar, on an episode of the replacement server opened from the landing
 * through the story page: the list of other episodes opens the one chosen, the settings step the chat's font
 * size and start and stop auto play, and the brightness slider waits for WRITE_SETTINGS. Back
 * pressed before the reader shows its scenes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingToolbarTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private ActivityController<StoryEpisodeActivity> controller;
    private StoryPagingFragment reader;

    @Before
    public void openReader() throws Exception {
        // a device always has a brightness
        Settings.System.putInt(context.getContentResolver(), "screen_brightness", 100);
        // As a reader does: the landing's first cover (story-midnight), the story page's episode
        // grid (oldest first, as the story is unread), the first episode's cell and the story's
        // warning.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer).getView()
                .findViewById(R.id.vpStoryCoverContainer);
        waitWithClock("the covers", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        ((LandingPagerAdapter) pager.getAdapter()).getFragmentAt(0).getView().findViewById(R.id.ivStoryCover).performClick();
        controller = Robolectric.buildActivity(StoryEpisodeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FragmentManager pages = controller.get().getSupportFragmentManager();
        waitWithClock("the story page", () -> pages.findFragmentById(R.id.flContainer) instanceof StoryEpisodeListFragment
                && ((TBCToolBarContainer) pages.findFragmentById(R.id.flContainer).getView().findViewById(R.id.llToolbarContainer))
                        .findItemView("home") != null);
        ((TBCToolBarContainer) pages.findFragmentById(R.id.flContainer).getView().findViewById(R.id.llToolbarContainer))
                .findItemView("home").performClick();
        waitWithClock("the grid", () -> pages.findFragmentById(R.id.flContainer) instanceof EpisodeGridFragment);
        Fragment grid = pages.findFragmentById(R.id.flContainer);
        RecyclerView cells = grid.getView().findViewById(R.id.recyclerViewContainer).findViewById(R.id.rvRecyclerView);
        waitWithClock("the cells", () -> cells.getAdapter() != null && cells.getAdapter().getItemCount() > 0);
        cells.measure(0, 0);
        cells.layout(0, 0, 480, 800);
        cells.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the warning shows the first time only
        DialogFragment warning = (DialogFragment) grid.getChildFragmentManager().findFragmentByTag("WarningViewDialogFragment");
        if (warning != null) warning.getView().findViewById(R.id.tvAgree).performClick();
        waitWithClock("the reader", () -> pages.findFragmentById(R.id.flContainer) instanceof StoryPagingFragment);
        reader = (StoryPagingFragment) pages.findFragmentById(R.id.flContainer);
    }

    @After
    public void tearDown() throws Exception {
        // The database helper is one per process and Robolectric keeps it for the test classes run
        // after this one: they start from the shipped database, not from the history read here.
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Taps a toolbar item and returns what it opened over the reader. */
    private View open(String item) {
        ((TBCToolBarContainer) reader.getView().findViewById(R.id.llToolbarContainer)).findItemView(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private Fragment scene() {
        return reader.getChildFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static TextView row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return (TextView) ((TextBubbleCell) list.findViewHolderForAdapterPosition(position).itemView).getContentTextView();
    }

    @Test
    public void otherEpisodeOpensInTheReaderAndSettingsStepFontSizeAndRunAutoPlay() throws Exception {
        // the first episode, from its start or where an earlier reading left it
        waitWithClock("the first scene", () -> scene() instanceof StoryChatIntroFragment || scene() instanceof StoryChatFragment);
        Fragment first = scene();

        RecyclerView others = open("others").findViewById(R.id.rvOthers);
        shadowOf(Looper.getMainLooper()).idle();
        others.measure(0, 0);
        others.layout(0, 0, 900, 1600);
        // the list is in the reader's order, oldest first
        others.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitWithClock("episode 2's chat", () -> scene() instanceof StoryChatFragment && scene() != first);
        assertFalse(others.isAttachedToWindow());
        RecyclerView list = scene().getView().findViewById(R.id.rvStoryChat);
        assertEquals("Sorry, my phone died.", row(list, 0).getText().toString());

        View settings = open("setting");
        float size = row(list, 0).getTextSize();
        settings.findViewById(R.id.rcbFontSize).performClick();
        assertNotEquals(size, row(list, 0).getTextSize(), 0.1f);

        int rows = list.getAdapter().getItemCount();
        settings.findViewById(R.id.rcbAutoPlay).performClick();
        waitWithClock("auto play's next row", () -> list.getAdapter().getItemCount() > rows);
        settings.findViewById(R.id.rcbAutoPlay).performClick();
        int stopped = list.getAdapter().getItemCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(stopped, list.getAdapter().getItemCount());
    }

    @Test
    public void sliderWritesScreenBrightnessOnceWriteSettingsIsGranted() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, "screen_brightness_mode", 0);
        // WRITE_SETTINGS then rests on the permission alone, as for an app never granted it.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        SeekBar slider = open("setting").findViewById(R.id.sbLightSetting);
        assertEquals(100, slider.getProgress());

        // Without the permission the dialog asks and nothing is written; Exit puts the slider back.
        slider.setProgress(200);
        shadowOf(Looper.getMainLooper()).idle();
        WriteSettingPermissionDialog dialog = (WriteSettingPermissionDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag(WriteSettingPermissionDialog.class.getName());
        assertEquals(100, Settings.System.getInt(resolver, "screen_brightness"));
        dialog.getDialog().findViewById(R.id.tvExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, slider.getProgress());

        // Allow opens this app's page of the system settings; the value chosen is written on return.
        slider.setProgress(180);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.rcbAllow).performClick();
        Intent systemPage = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, systemPage.getAction());
        assertEquals("package:" + context.getPackageName(), systemPage.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        controller.pause().resume();
        assertEquals(180, Settings.System.getInt(resolver, "screen_brightness"));
    }

    @Test
    public void backBeforeTheScenesShowLeavesTheReader() throws Exception {
        // the media is in; the scenes show a second later on the looper's clock, which stands still
        waitFor("the media", () -> reader.getDownloadStatusMap().containsValue(MediaDownloadStatus.DOWNLOADED)
                && !reader.getDownloadStatusMap().containsValue(MediaDownloadStatus.DOWNLOADING));
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(reader.isAdded());
        assertFalse(controller.get().getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof StoryPagingFragment);
    }
}
