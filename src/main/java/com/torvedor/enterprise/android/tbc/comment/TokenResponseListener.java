/*
 * Parses the response of a token resend into SubCommentAPIData and passes it to the callback, just
 * as SubCommentResponseListener does but with its own type token. Exceptions from parsing or from
 * the callback become an UnknownError failure.
 */
package com.torvedor.enterprise.android.tbc.comment;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

public final class TokenResponseListener implements Response.Listener<String> {
    private final VolleyNetworkUtil.Callback callback;
    public TokenResponseListener(final VolleyNetworkUtil.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(final String jsonStr) {

        VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
        VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil json >>> " + jsonStr);
        VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");

        // A null body returns after logging, without calling the callback.
        if (jsonStr == null) {
            return;
        }

        VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
        VolleyNetworkUtil.Callback responseCallback = this.callback;
        try {
            SubCommentAPIData subCommentAPIData = volleyNetworkUtil.getStoryGson().fromJson(jsonStr, new TokenSubCommentTypeToken().getType());
            // With a null callback, the parsed data is discarded.
            if (responseCallback != null) {
                responseCallback.onRespond(subCommentAPIData);
            }
        } catch (Exception e) {
            // This is reached for Gson errors and for exceptions thrown by onRespond, so onFail
            // may follow a partly handled onRespond.
            volleyNetworkUtil.getNetworkLog().logThrowable(e);
            if (responseCallback != null) {
                responseCallback.onFail(new NetworkError2.UnknownError());
            }
        }

    }
}
