package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLink;

/**
 * Ordinal lookup tables for switches over MainLandingFragment.State and DeepLink.Type.
 */
public final class MainLandingSwitchMaps {
    /**
     * Values start at 1 so that 0, the array default, marks a constant with no case.
     */
    public static final int[] stateMap = new int[MainLandingFragment.State.values().length];
    public static final int[] deepLinkTypeMap;

    static {
        stateMap[MainLandingFragment.State.Start.ordinal()] = 1;
        stateMap[MainLandingFragment.State.Finish.ordinal()] = 2;
        stateMap[MainLandingFragment.State.Stop.ordinal()] = 3;
        stateMap[MainLandingFragment.State.Cancel.ordinal()] = 4;
        // Only story is mapped; every other deep link type stays 0.
        deepLinkTypeMap = new int[DeepLink.Type.values().length];
        deepLinkTypeMap[DeepLink.Type.story.ordinal()] = 1;
    }
}
