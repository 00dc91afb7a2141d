package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.TBCError;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback;

/**
 * Parses a story response body into StoryAPIData and passes it to the callback.
 */
public final class StoryResponseListener implements Response.Listener<String> {
    final Callback callback;

    public StoryResponseListener(@Nullable Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String json) {
        VolleyNetworkUtil.instance.getNetworkLog().log("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.instance.getNetworkLog().log("VolleyNetworkUtil json >>> " + json);
        VolleyNetworkUtil.instance.getNetworkLog().log("==================================End Response==================================");
        // A null body is logged and dropped; the callback gets neither a result nor a failure.
        if (json == null) {
            return;
        }

        VolleyNetworkUtil networkUtil = VolleyNetworkUtil.instance;
        final Callback callback = this.callback;

        try {
            Object response = networkUtil.getStoryGson().a(json, (new StoryAPIDataTypeToken()).getType());
            if (callback != null) {
                callback.onRespond(response);
            }
        } catch (Exception e) {
            networkUtil.getNetworkLog().logException((Throwable) e);
            if (callback != null) {
                TBCError error = (TBCError) (new TBCError.UnknownError((String) null, 1, null));
                callback.onFail(error);
            }
        }

    }
}
