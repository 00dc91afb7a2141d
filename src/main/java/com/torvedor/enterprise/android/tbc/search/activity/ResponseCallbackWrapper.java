/*
 * Wraps a VolleyNetworkUtil.Callback so that, when showProgress is set, the activity's progress
 * indicator is hidden before each outcome is passed on. Response, failure and session expiry all
 * take the same two steps, so the indicator is dismissed however the request ends. A null inner
 * callback is allowed; the wrapper then only hides progress.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public final class ResponseCallbackWrapper implements VolleyNetworkUtil.Callback {

    final BaseActivity activity;
    final boolean showProgress;
    final VolleyNetworkUtil.Callback callback;

    public ResponseCallbackWrapper(BaseActivity activity, boolean showProgress,
            VolleyNetworkUtil.Callback callback) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    public void onRespond(Object obj) throws BadPaddingException, IllegalBlockSizeException {
        // Progress is hidden before delegating, so the indicator is already gone even if the inner
        // callback throws.
        if (showProgress) {
            activity.hideProgress();
        }
        if (callback != null) {
            callback.onRespond(obj);
        }
    }

    @Override
    public void onFail(NetworkError2 networkError) {
        if (showProgress) {
            activity.hideProgress();
        }
        if (callback != null) {
            callback.onFail(networkError);
        }
    }

    @Override
    public void onSessionExpired(NetworkError2 networkError) {
        if (showProgress) {
            activity.hideProgress();
        }
        if (callback != null) {
            callback.onSessionExpired(networkError);
        }
    }

}
