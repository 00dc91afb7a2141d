/*
 * Binds the given action string to the ApiTarget.Backon target by passing both to the two-argument
 * ApiUrl constructor, adding nothing else.
 */
package com.torvedor.enterprise.android.tbc.network.modules;

import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class BackonModule extends ApiUrl {


    /**
     * The constructor.
     *
     * @param action    action string
     */
    public BackonModule(final String action) {
        super(action, ApiTarget.Backon);
    }

}
