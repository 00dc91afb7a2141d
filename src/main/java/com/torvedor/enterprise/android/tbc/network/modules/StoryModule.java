/*
 * Binds the given action string to the ApiTarget.Story target, passing both plus a true flag to
 * the three-argument ApiUrl constructor.
 */
package com.torvedor.enterprise.android.tbc.network.modules;

import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class StoryModule extends ApiUrl {


    /**
     * The constructor.
     *
     * @param action    action string
     */
    public StoryModule(final String action) {
        super(action, ApiTarget.Story, true);
    }

}
