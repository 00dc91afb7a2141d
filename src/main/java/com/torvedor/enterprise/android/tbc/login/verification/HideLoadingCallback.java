/*
 * Wraps another network callback so the activity's progress indicator is hidden before any outcome
 * is passed on. Each of the three callback paths first calls hideProgress when the flag is set,
 * then forwards the same argument to the delegate if there is one, so a null delegate only hides
 * the progress.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public final class HideLoadingCallback implements VolleyNetworkUtil.Callback {

    final BaseActivity activity;
    final boolean hideLoading;
    final VolleyNetworkUtil.Callback delegate;

    public HideLoadingCallback(BaseActivity activity, boolean hideLoading, VolleyNetworkUtil.Callback delegate) {
        this.activity = activity;
        this.hideLoading = hideLoading;
        this.delegate = delegate;
    }


    /**
     * Progress is hidden before delegating, so a progress or error view that the delegate shows is
     * not removed afterwards.
     */
    public void onRespond(Object response) throws BadPaddingException, IllegalBlockSizeException {
        if(this.hideLoading) {
            activity.hideProgress();
        }

        if(delegate != null) {
            delegate.onRespond(response);
        }
    }

    public void onFail(NetworkError2 error) {
        if(hideLoading) {
            activity.hideProgress();
        }

        if(delegate != null) {
            delegate.onFail(error);
        }
    }

    public void onSessionExpired(NetworkError2 error) {
        if(hideLoading) {
            activity.hideProgress();
        }

        if(delegate != null) {
            delegate.onSessionExpired(error);
        }
    }
}
