/*
 * Feeds ConfigUpdater's config callback hand-built JSON and reads back which update state it
 * reports for the installed version. decide clears the shared update state, parses the JSON with
 * the app's story Gson into a ConfigWrapper and calls handleConfigResponse directly, with no
 * server involved. Each test then checks the class of the state, and for an optional update also
 * the store URL it carries.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.update;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.ConfigWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The installed version (the manifest's 1.1.9) against the config's minimum and latest
 * versions gives a forced, an optional or no update.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterVersionTest {

    @After
    public void reset() {
        // Clears the singleton state so that one decision does not carry over into another test.
        ConfigUpdater.setUpdateState(ConfigUpdater.instance, null);
    }

    private ConfigUpdater.UpdateState decide(String min, String latest) {
        Context context = RuntimeEnvironment.getApplication();
        ConfigUpdater.setUpdateState(ConfigUpdater.instance, null);
        // Only the android/google entry is filled in, with min and latest spliced in as strings.
        String json = "{\"config\":{\"appVersionConfigMap\":{\"android\":{\"google\":{\"minForceUpdateVersion\":\"" + min
                + "\",\"latestVersion\":\"" + latest + "\",\"storeUrl\":\"market://details?id=x\"}}}}}";
        ConfigWrapper wrapper = VolleyNetworkUtil.INSTANCE.getStoryGson().fromJson(json, ConfigWrapper.class);
        final ConfigUpdater.UpdateState[] result = new ConfigUpdater.UpdateState[1];
        // onComplete is mapped to NoUpdate, so a run that completes without reporting a state also
        // reads as no update; onFailure leaves the result null.
        new ConfigUpdater.ConfigCallback(new WeakReference(context), new ConfigUpdater.UpdateCallback() {
            @Override public void onComplete() { result[0] = new ConfigUpdater.UpdateState.NoUpdate(); }
            @Override public void onFailure(NetworkError2 error) { }
            @Override public void onUpdateState(ConfigUpdater.UpdateState state) { result[0] = state; }
        }).handleConfigResponse(wrapper);
        // The result is null if the callback ended through onFailure or was never called.
        return result[0];
    }

    @Test
    public void higherMinimumForcesTheUpdate() {
        // 1.2 is above the installed 1.1.9, so the minimum forces the update.
        assertTrue(decide("1.2", "1.2") instanceof ConfigUpdater.UpdateState.ForcedUpdate);
        // a minimum with one part more than the installed version
        assertTrue(decide("1.1.9.1", "1.1.9.1") instanceof ConfigUpdater.UpdateState.ForcedUpdate);
    }

    @Test
    public void higherLatestOffersIt() {
        // The minimum is below 1.1.9 but the latest is above it; the test expects 1.1.10 to count
        // as newer than 1.1.9, so the parts are compared as numbers.
        ConfigUpdater.UpdateState state = decide("1.1.8", "1.1.10");
        assertTrue(state instanceof ConfigUpdater.UpdateState.OptionalUpdate);
        assertEquals("market://details?id=x", ((ConfigUpdater.UpdateState.UpdateAvailable) state).getTargetMarketAppUrl());
    }

    @Test
    public void equalVersionsNeedNothing() {
        // Both versions equal the installed one, so the callback must report NoUpdate.
        assertTrue(decide("1.1.9", "1.1.9") instanceof ConfigUpdater.UpdateState.NoUpdate);
    }
}
