/*
 * Maps enum ordinals to fixed case numbers so that switches can use constant cases. The four timer
 * states get 1 to 4 and the story deep link type gets 1. Every other deep link type stays at the
 * array default of 0.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;

/**
 * Ordinal lookup tables for switches over MainLandingFragment.TimerState and DeepLinkData.DeepLinkType.
 */
public final class MainLandingSwitchMaps {
    public static final int[] stateMap = new int[MainLandingFragment.TimerState.values().length];
    public static final int[] deepLinkTypeMap;

    static {
        stateMap[MainLandingFragment.TimerState.Start.ordinal()] = 1;
        stateMap[MainLandingFragment.TimerState.Finish.ordinal()] = 2;
        stateMap[MainLandingFragment.TimerState.Stop.ordinal()] = 3;
        stateMap[MainLandingFragment.TimerState.Cancel.ordinal()] = 4;
        deepLinkTypeMap = new int[DeepLinkData.DeepLinkType.values().length];
        deepLinkTypeMap[DeepLinkData.DeepLinkType.story.ordinal()] = 1;
    }
}
