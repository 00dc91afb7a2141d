/*
 * Drives the process-wide ForegroundTracker.instance with real Robolectric activity lifecycles and
 * records its two callbacks in a list. The test relies on three things: the tracker turns
 * foreground when the first activity starts, stays foreground while any started activity remains,
 * and turns background only when the last one stops. The tracker is first brought to background,
 * then the listener is added, so the switches the test causes are the only ones heard. The
 * listener is removed at the end to show that a removed listener hears nothing more.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** ForegroundTracker tells its listeners each switch between foreground and background once. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {

    @Test
    public void listenersHearEachSwitchOnce() {
        ForegroundTracker tracker = ForegroundTracker.instance;
        final List<String> heard = new ArrayList<>();
        ForegroundTracker.ForegroundListener listener = new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForeground(Activity activity) {
                heard.add("foreground");
            }

            @Override
            public void onBackground() {
                heard.add("background");
            }
        };
        // The tracker is one for the process: activities other tests left started are let go first.
        while (!tracker.isInBackground()) {
            // The tracker is given no activity here; stop calls are repeated until it reports
            // background.
            tracker.onActivityStopped(null);
        }
        // The listener is added only after the draining loop, so those stop calls are not
        // recorded.
        tracker.addListener(listener);

        // The first start is the switch to foreground and adds one "foreground" entry.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertFalse(tracker.isInBackground());
        // A second activity starting before the first stops is no switch.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        // The second activity is still started, so stopping the first leaves the tracker in the
        // foreground.
        first.pause().stop();
        assertFalse(tracker.isInBackground());
        // Stopping the last started activity is the single switch to background.
        second.pause().stop();
        assertTrue(tracker.isInBackground());
        assertEquals(List.of("foreground", "background"), heard);

        // Restarting after removal flips the tracker back to foreground, but the list stays at two
        // entries.
        tracker.removeListener(listener);
        second.start();
        assertFalse(tracker.isInBackground());
        assertEquals(2, heard.size());
    }
}
