/*
 * Binds the given action string to the ApiTarget.Notification target, passing both plus a true
 * flag to the three-argument ApiUrl constructor.
 */
package com.torvedor.enterprise.android.tbc.network.modules;

import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class NotificationModule extends ApiUrl {


    /**
     * The constructor.
     *
     * @param action    action string
     */
    public NotificationModule(final String action) {
        super(action, ApiTarget.Notification, true);
    }

}
