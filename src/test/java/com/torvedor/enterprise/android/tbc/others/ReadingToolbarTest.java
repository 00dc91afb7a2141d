package com.torvedor.enterprise.android.tbc.others;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.chat.c.FontSizeHelper;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.permission.dialog.WriteSettingPermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27: the reading toolbar's settings (brightness behind WRITE_SETTINGS, font size) and its list
 * of other episodes, each added on the reader's back stack.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingToolbarTest {

    public static class Reader extends BaseActivity {
        @Override
        public String getScreenName() {
            return "reader";
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<Reader> controller;
    private Reader reader;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T open(T fragment) {
        controller = Robolectric.buildActivity(Reader.class).setup();
        reader = controller.get();
        reader.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "toolbar")
                .addToBackStack("toolbar").commit();
        idle();
        return fragment;
    }

    @Test
    public void sliderWritesScreenBrightnessOnceWriteSettingsIsGranted() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        Settings.System.putInt(resolver, "screen_brightness_mode", 0);
        Settings.System.putInt(resolver, "screen_brightness", 100);
        // WRITE_SETTINGS then rests on the permission alone, as for an app never granted it.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        BrightnessSettingFragment setting = open(new BrightnessSettingFragment());
        SeekBar slider = reader.findViewById(R.id.sbLightSetting);
        assertEquals(100, slider.getProgress());

        // Without the permission the dialog asks and nothing is written; Exit puts the slider back.
        slider.setProgress(200);
        idle();
        WriteSettingPermissionDialog dialog = (WriteSettingPermissionDialog) reader.getSupportFragmentManager()
                .findFragmentByTag(WriteSettingPermissionDialog.class.getName());
        assertEquals(100, Settings.System.getInt(resolver, "screen_brightness"));
        dialog.getDialog().findViewById(R.id.tvExit).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertEquals(100, slider.getProgress());

        // Allow opens this app's page of the system settings; the value chosen is written on return.
        slider.setProgress(180);
        idle();
        dialog.getDialog().findViewById(R.id.rcbAllow).performClick();
        Intent systemPage = shadowOf(reader).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, systemPage.getAction());
        assertEquals("package:" + context.getPackageName(), systemPage.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        controller.pause().resume();
        assertEquals(180, Settings.System.getInt(resolver, "screen_brightness"));
        slider.setProgress(60);
        assertEquals(60, Settings.System.getInt(resolver, "screen_brightness"));

        // The font size button hands the reader the fragment; the reader steps the stored size.
        int before = AppPreferences.instance.getFontSize(context).ordinal();
        setting.setOnFontSizeClick(fragment -> {
            FontSizeHelper.Companion.cycleSize(fragment.requireContext());
            return Unit.INSTANCE;
        });
        reader.findViewById(R.id.rcbFontSize).performClick();
        assertEquals((before + 1) % 3, AppPreferences.instance.getFontSize(context).ordinal());

        reader.findViewById(R.id.ivClose).performClick();
        idle();
        assertFalse(setting.isAdded());
    }

    @Test
    public void othersListReportsTheChosenEpisodeAndCloses() {
        // MainActivity prepares the database at the start; the list marks episodes already read.
        DatabaseHelper.companion.getOrCreate(context).prepareDatabase();
        StoryInfo story = new StoryInfo("story-others");
        for (int i = 1; i <= 3; i++) {
            story.getDisplayStoryEpisode().add(new StoryEpisode("episode-" + i, "Episode " + i, String.valueOf(i),
                    null, null, null, null, null, null, null, null));
        }
        OthersListFragment others = new OthersListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(BundleKeys.getStoryKey(), story);
        others.setArguments(arguments);
        final List<Integer> chosen = new ArrayList<>();
        others.setListener(new OthersListFragment.OnOthersSelectedListener() {
            @Override
            public void onOthersSelected(int position) {
                chosen.add(position);
            }
        });
        open(others);
        RecyclerView list = reader.findViewById(R.id.rvOthers);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 900, 1600);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        second.itemView.performClick();
        idle();
        assertEquals(Collections.singletonList(1), chosen);
        assertFalse(others.isAdded());
    }
}
