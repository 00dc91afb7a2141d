/*
 * Binds the given action string to the ApiTarget.Comments target by passing both to the
 * two-argument ApiUrl constructor, adding nothing else.
 */
package com.torvedor.enterprise.android.tbc.network.modules;

import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class CommentsModule extends ApiUrl {


    /**
     * The constructor.
     *
     * @param action    action string
     */
    public CommentsModule(final String action) {
        super(action, ApiTarget.Comments);
    }

}
