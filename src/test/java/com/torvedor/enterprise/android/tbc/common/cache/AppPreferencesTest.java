/*
 * Checks AppPreferences.instance, a single shared object, by writing through its setters and
 * reading back through the matching getters in Robolectric's application context. The notification
 * switches are also read back through NotificationPreferenceControl, which builds its list of
 * preferences from what is stored. Recent searches are read through the key order of
 * getRecentSearchMap. Reading time, reading duration and launch count are read through their own
 * getters.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.setting.entity.NotificationPreference;
import com.torvedor.enterprise.android.tbc.setting.entity.NotificationPreferenceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What AppPreferences stores is what it reads back. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences preferences = AppPreferences.instance;

    @Test
    public void notificationSwitchesRoundTripAndTheMainSwitchDisablesTheOthers() {
        // With nothing stored, the episode notification reads as on.
        assertTrue(preferences.isNotificationPreferenceEnabled(context, "EPISODE"));
        preferences.setNotificationPreferenceEnabled(context, "NOTIFICATION_SWITCH", false);
        assertFalse(preferences.isNotificationPreferenceEnabled(context, "NOTIFICATION_SWITCH"));

        // init reads the stored switches, so with the main switch off every other preference stays
        // checked but is disabled. Only the main switch itself is unchecked and still enabled. For
        // example, EPISODE gives checked true and enabled false.
        NotificationPreferenceControl control = new NotificationPreferenceControl();
        control.init(context);
        for (NotificationPreference preference : control.getNotificationPreferences()) {
            boolean mainSwitch = preference instanceof NotificationPreference.NotificationSwitch;
            assertEquals(!mainSwitch, preference.isChecked());
            assertEquals(mainSwitch, preference.isEnabled());
        }
    }

    @Test
    public void recentSearchesKeepTheLastSearchedStoryLast() {
        // Searching story-a again moves it to the end instead of adding it twice: the order a, b,
        // a leaves the keys as [b, a].
        preferences.addRecentSearch(context, new StoryInfo("story-a"));
        preferences.addRecentSearch(context, new StoryInfo("story-b"));
        preferences.addRecentSearch(context, new StoryInfo("story-a"));
        assertEquals(List.of("story-b", "story-a"), new ArrayList<>(preferences.getRecentSearchMap(context).keySet()));
    }

    @Test
    public void readingTimeAndLaunchCountRoundTrip() {
        // Nothing saved reads as 0; a save stores a positive time, and clearing brings the value
        // back to 0.
        assertEquals(0L, preferences.getStoryReadingStartTime(context));
        preferences.saveStoryReadingStartTime(context);
        assertTrue(preferences.getStoryReadingStartTime(context) > 0L);
        preferences.clearStoryReadingStartTime(context);
        assertEquals(0L, preferences.getStoryReadingStartTime(context));
        // The duration is stored as given and read back unchanged.
        preferences.saveStoryReadingDuration(context, 42000L);
        assertEquals(42000L, preferences.getStoryReadingDuration(context));

        // TBCApplication's start counted the first launch
        assertEquals(1, preferences.getAppLaunchCount(context));
        // Each increment adds one to the count that the application start already recorded: 1
        // becomes 2.
        preferences.incrementAppLaunchCount(context);
        assertEquals(2, preferences.getAppLaunchCount(context));
    }
}
