package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback;

/**
 * Parses the JSON from a resent story request into StoryAPIData and passes it to the callback.
 */
public final class TokenStoryResponseListener implements Response.Listener<String> {
    final Callback callback;

    public TokenStoryResponseListener(@Nullable Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String json) {
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil json >>> " + json);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().info("==================================End Response==================================");
        // A null body is logged and dropped; the callback gets neither a result nor a failure.
        if (json == null) {
            return;
        }

        VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
        final Callback callback = this.callback;

        try {
            Object response = networkUtil.getStoryGson().fromJson(json, (new TokenStoryAPIDataTypeToken()).getType());
            if (callback != null) {
                callback.onRespond(response);
            }
        } catch (Exception e) {
            networkUtil.getNetworkLog().logThrowable((Throwable) e);
            if (callback != null) {
                NetworkError2 error = (NetworkError2) (new NetworkError2.UnknownError((String) null, 1, null));
                callback.onFail(error);
            }
        }

    }
}
