/*
 * Parses the raw response string of a resent request into a StoryList with the story Gson and
 * passes it to the callback. Any failure along the way is reported as an UnknownError.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

public final class RetryResponseListener implements Response.Listener<String> {

  @Override
  public void onResponse(String json) {
    VolleyNetworkUtil.INSTANCE.getNetworkLog()
        .debug("==================================Start Response==================================\n\n");
    VolleyNetworkUtil.INSTANCE.getNetworkLog()
        .debug("VolleyNetworkUtil json >>> "
            + json);
    VolleyNetworkUtil.INSTANCE.getNetworkLog()
        .debug("==================================End Response==================================");
    // A null body leads to no callback at all.
    if (json != null) {
      VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
      VolleyNetworkUtil.Callback responseCallback = callback;
      // The try also covers callback.onRespond. An exception thrown by the callback is therefore
      // logged and reported as an UnknownError failure, the same as a parse error.
      try {
        Object apiResponse = volleyNetworkUtil.getStoryGson()
            .fromJson(json, new RetryStoryListTypeToken().getType());
        if (responseCallback != null) {
          responseCallback.onRespond(apiResponse);
        }
      } catch (Exception e) {
        volleyNetworkUtil.getNetworkLog().logThrowable((Throwable) e);
        if (responseCallback != null) {
          responseCallback.onFail((NetworkError2) new NetworkError2.UnknownError());
        }
      }
    }
  }

  public RetryResponseListener(final VolleyNetworkUtil.Callback callback) {
    this.callback = callback;
  }

  final VolleyNetworkUtil.Callback callback;
}
