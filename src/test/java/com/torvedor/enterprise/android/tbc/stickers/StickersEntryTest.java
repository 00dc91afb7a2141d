package com.torvedor.enterprise.android.tbc.stickers;

import android.content.Intent;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.MainActivity;
import com.tbcstory.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J31: the sticker link opens the stickers entry from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StickersEntryTest {

    @Test
    public void stickerLinkOpensTheEntryFromMain() {
        Intent intent = MainActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), "tbcstory://sticker");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), opened.getComponent().getClassName());
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, opened).setup().get();
        assertEquals("Stickers", ((TextView) entry.findViewById(R.id.tvStickerTitle)).getText().toString());
    }
}
