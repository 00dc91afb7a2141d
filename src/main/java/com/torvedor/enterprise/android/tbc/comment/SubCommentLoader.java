/*
 * Starts a sub-comment fetch for one comment UUID: it shows loading, builds the request, wraps the
 * caller's callback in LoadingCallback, logs the request and adds it to the Volley queue.
 * Responses are parsed by SubCommentResponseListener. Errors go to SessionErrorListener, which is
 * given a TokenRequest built on the same request object and wrapped callback.
 */
package com.torvedor.enterprise.android.tbc.comment;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.torvedor.enterprise.android.tbc.comment.requests.SubCommentsAPIDataRequest;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

public final class SubCommentLoader {
    public final void loadSubComments(final Context context,
                                      final LoadingDisplayCallback loadingDisplayCallback,
                                      final String commentUuid,
                                      VolleyNetworkUtil.Callback<SubCommentAPIData> callback) {

        // This is called first; every path that reaches a callback passes through LoadingCallback,
        // which hides the indicator again.
        loadingDisplayCallback.showLoading();

        // Only commentUuid changes between calls; the other constructor arguments are fixed.
        final SubCommentsAPIDataRequest subCommentsAPIDataRequest = new SubCommentsAPIDataRequest(
                null, null, 0, commentUuid, 7, null);

        final VolleyNetworkUtil.Callback<SubCommentAPIData> loadingCallback = new LoadingCallback(loadingDisplayCallback, callback);

        // Re-sends the request with a fresh token once the session has been renewed
        final Function0<Unit> sendRequest = new TokenRequest(subCommentsAPIDataRequest, context, loadingCallback);
        VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
        ApiRequest apiRequest = subCommentsAPIDataRequest;
        Context fragmentContext = context;
        VolleyNetworkUtil.Callback responseCallback = loadingCallback;
        RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(fragmentContext);
        // With no queue, the method logs and returns without sending, and no callback is invoked
        // on this path.
        if (requestQueue == null) {
            volleyNetworkUtil.getNetworkLog().debug("requestQueue is null");
            return;
        }
        volleyNetworkUtil.getNetworkLog().debug("==================================Start Request==================================\n\n");
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil url >>> " + apiRequest.getUrl());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil param >>> " + apiRequest.getUrlParamsForGet());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil header >>> " + apiRequest.getHeaders());
        // This logs the array reference; the readable UTF-8 body is logged just below when a body
        // exists.
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray());
        byte[] requestBodyByteArray = apiRequest.getRequestBodyByteArray();
        if (requestBodyByteArray != null) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug(new String(requestBodyByteArray, Charsets.UTF_8) + "\n\n");
        }
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag());
        volleyNetworkUtil.getNetworkLog().debug("==================================End Request==================================\n\n");

        // The success listener parses the JSON string into SubCommentAPIData. The error listener
        // is handed sendRequest together with the same request and the wrapped callback.
        TBCBaseVolleyRequest tbcBaseVolleyRequest = new TBCBaseVolleyRequest(subCommentsAPIDataRequest,
                new SubCommentResponseListener(responseCallback),
                new SessionErrorListener(subCommentsAPIDataRequest, sendRequest, context, responseCallback));
        // Volley's DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier, so
        // this allows exactly one attempt, bounded by the request's own timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(subCommentsAPIDataRequest.getTimeout(), 0, 0);
        tbcBaseVolleyRequest.setRetryPolicy(retryPolicy);
        // Volley's response cache is bypassed, so each load reaches the server.
        tbcBaseVolleyRequest.setShouldCache(false);
        // This runs before add, so cancelling by this tag cannot remove the new request itself.
        volleyNetworkUtil.cancelAll(context, tbcBaseVolleyRequest.getTag().toString());
        volleyNetworkUtil.prepareRequest(subCommentsAPIDataRequest, false);
        requestQueue.add(tbcBaseVolleyRequest);
    }
}
