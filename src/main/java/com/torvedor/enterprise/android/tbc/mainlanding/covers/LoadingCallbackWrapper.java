/*
 * Wraps a network Callback so that, when refreshLoading is set, the activity's progress indicator
 * is hidden before the outcome is passed on. Response, failure and session expiry all follow the
 * same order: hide progress if asked, then forward to the wrapped callback if there is one.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback;

public final class LoadingCallbackWrapper implements Callback {
    final BaseActivity baseActivity;
    /**
     * False leaves the progress indicator untouched; the landing load in MainLandingFragment
     * passes false and never shows progress for that request.
     */
    final boolean refreshLoading;
    final Callback callback;

    public LoadingCallbackWrapper(@NonNull BaseActivity baseActivity,
                                  boolean refreshLoading,
                                  @Nullable Callback callback) {
        this.baseActivity = baseActivity;
        this.refreshLoading = refreshLoading;
        this.callback = callback;
    }

    @Override
    public void onRespond(Object data) throws BadPaddingException, IllegalBlockSizeException {
        // Progress is hidden first, so the indicator is already gone when the wrapped handler
        // runs.
        if (this.refreshLoading) {
            this.baseActivity.hideProgress();
        }

        Callback wrapped = this.callback;
        // With a null wrapped callback the wrapper only hides progress.
        if (wrapped != null) {
            wrapped.onRespond(data);
        }

    }

    @Override
    public void onFail(@NonNull NetworkError2 networkError) {
        if (this.refreshLoading) {
            this.baseActivity.hideProgress();
        }

        Callback wrapped = this.callback;
        if (wrapped != null) {
            wrapped.onFail(networkError);
        }

    }

    @Override
    public void onSessionExpired(@NonNull NetworkError2 error) {
        if (this.refreshLoading) {
            this.baseActivity.hideProgress();
        }

        Callback wrapped = this.callback;
        if (wrapped != null) {
            wrapped.onSessionExpired(error);
        }

    }
}
