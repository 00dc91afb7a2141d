/*
 * Binds the given action string to the ApiTarget.StoryList target by passing both to the
 * two-argument ApiUrl constructor, adding nothing else.
 */
package com.torvedor.enterprise.android.tbc.network.modules;

import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class StoryListModule extends ApiUrl {


    /**
     * The constructor.
     *
     * @param action    action string
     */
    public StoryListModule(final String action) {
        super(action, ApiTarget.StoryList);
    }

}
