/*
 * Wraps a caller's callback so that the loading indicator is hidden before a sub-comment result or
 * failure is passed on. SubCommentLoader creates one for each request, right after it calls
 * showLoading.
 */
package com.torvedor.enterprise.android.tbc.comment;

import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public final class LoadingCallback implements VolleyNetworkUtil.Callback {
    private final LoadingDisplayCallback loadingDisplayCallback;
    private final VolleyNetworkUtil.Callback callback;
    LoadingCallback(LoadingDisplayCallback loadingDisplayCallback, final VolleyNetworkUtil.Callback callback) {
        this.loadingDisplayCallback = loadingDisplayCallback;
        this.callback = callback;
    }

    @Override
    public void onRespond(Object response) throws BadPaddingException, IllegalBlockSizeException {
        // The response must be a SubCommentAPIData; any other type makes this cast throw
        // ClassCastException before hideLoading runs.
        deliverResponse((SubCommentAPIData) response);
    }

    @Override
    public void onSessionExpired(NetworkError2 error) {
        // This is handled by the interface's default implementation, with this wrapper as the
        // receiver; loadingDisplayCallback is not touched on this path.
        VolleyNetworkUtil.Callback.DefaultImpls.onSessionExpired(this, error);
    }

    public void deliverResponse(SubCommentAPIData response) throws BadPaddingException, IllegalBlockSizeException {
        // Hiding comes first, so the indicator is already gone if the wrapped onRespond throws.
        loadingDisplayCallback.hideLoading();
        callback.onRespond(response);
    }

    @Override
    public void onFail(NetworkError2 error) {
        loadingDisplayCallback.hideLoading();
        callback.onFail(error);
    }
}
