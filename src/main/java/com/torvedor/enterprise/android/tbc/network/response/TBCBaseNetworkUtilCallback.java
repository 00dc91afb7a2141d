/*
 * Base Volley callback whose success and failure handlers do nothing, so subclasses override only
 * the cases they need. A session-expired error logs the user out through LoginManager, using the
 * application reached through a weak reference.
 */
package com.torvedor.enterprise.android.tbc.network.response;

import com.torvedor.enterprise.android.tbc.TBCApplication;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import java.lang.ref.WeakReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class TBCBaseNetworkUtilCallback<T> implements  VolleyNetworkUtil.Callback<T> {

    /**
     * Gates the logout in onSessionExpired; when false, that handler returns at once and nothing
     * else happens.
     */
    public static final boolean SHOULD_LOGOUT_READER_UPON_SESSION_EXPIRED = true;
    public static final Companion Companion = new Companion(null);

    @Override
    public void onRespond(T t) throws BadPaddingException, IllegalBlockSizeException {
        // No implementation
    }

    @Override
    public void onFail(NetworkError2 error) {
        // No implementation
    }

    @Override
    public void onSessionExpired(NetworkError2 error) {
        if (!SHOULD_LOGOUT_READER_UPON_SESSION_EXPIRED) {
            return;
        }

        // do logout here
        WeakReference<TBCApplication> reference = TBCApplication.getInstanceRef();

        // Logout runs only if the reference exists and its application has not been collected;
        // otherwise the expiry is silently ignored.
        if (reference != null) {
            TBCApplication application = reference.get();

            if (application != null) {
                LoginManager.INSTANCE.logout(application, null, true);
            }
        }
    }

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
