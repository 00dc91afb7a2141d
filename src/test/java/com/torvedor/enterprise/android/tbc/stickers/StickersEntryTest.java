/*
 * Launches the main activity with the sticker link's intent, runs the work it queued on the main
 * thread, and checks that the first activity it started is EntryActivity.
 */
package com.torvedor.enterprise.android.tbc.stickers;

import android.content.Intent;

import com.torvedor.enterprise.android.tbc.MainActivity;

import keystore.standin.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sticker link opens the stickers entry (a stand-in, stubs/lib) from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StickersEntryTest {

    @Test
    public void stickerLinkOpensTheEntryFromMain() {
        AndroidKeyStoreStandIn.install();
        Intent intent = MainActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), "tbcstory://sticker");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs tasks posted to the main looper during setup, so a start that the activity posts is
        // recorded before it is read.
        ShadowLooper.idleMainLooper();

        // Null when nothing was started, which ends the test in a NullPointerException rather than
        // an assertion failure.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), opened.getComponent().getClassName());
    }
}
