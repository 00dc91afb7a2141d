/*
 * Resends an ApiRequest with the current login token, as a Kotlin Function0 so that it can serve
 * as a retry action. invoke swaps the token header interceptor on the shared request object, then
 * logs and queues the request the same way SubCommentLoader does. Its error listener gets a null
 * retry action, so a failed resend is reported rather than retried.
 */
package com.torvedor.enterprise.android.tbc.comment;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

/**
 * Extending Lambda with arity 0 and implementing Function0 lets Kotlin code call this as a () ->
 * Unit.
 */
public final class TokenRequest extends Lambda implements Function0 {
    private final ApiRequest request;
    private final Context context;
    private final VolleyNetworkUtil.Callback callback;
    public TokenRequest(final ApiRequest request, final Context context, final VolleyNetworkUtil.Callback callback) {
        super(0);
        this.request = request;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        addTokenAndSend();
        // Unit is the required result of a Kotlin () -> Unit.
        return Unit.INSTANCE;
    }

    // Replaces the token header with the current token and sends the request again
    public final void addTokenAndSend() {
        // The request is the same object the first send used, so the header change stays on it.
        // Removing by tag first keeps an earlier token interceptor from remaining next to the new
        // one.
        request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
        // The token is read here, after any refresh login, not when this object was built.
        request.addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        ApiRequest apiRequest = request;
        Context fragmentContext = context;
        VolleyNetworkUtil.Callback responseCallback = callback;
        VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
        RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(fragmentContext);
        // Without a queue the resend is skipped, and the callback is not told.
        if (requestQueue == null) {
            volleyNetworkUtil.getNetworkLog().debug("requestQueue is null");
            return;
        }

        volleyNetworkUtil.getNetworkLog().debug("==================================Start Request==================================\n\n");
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil url >>> " + apiRequest.getUrl());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil param >>> " + apiRequest.getUrlParamsForGet());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil header >>> " + apiRequest.getHeaders());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray());
        byte[] requestBodyByteArray = apiRequest.getRequestBodyByteArray();
        if (requestBodyByteArray != null) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug(new String(requestBodyByteArray, Charsets.UTF_8) + "\n\n");
        }
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule());
        volleyNetworkUtil.getNetworkLog().debug("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag());
        volleyNetworkUtil.getNetworkLog().debug("==================================End Request==================================\n\n");

        TBCBaseVolleyRequest tbcBaseVolleyRequest =
                new TBCBaseVolleyRequest(apiRequest, new TokenResponseListener(responseCallback), new TokenErrorListener(apiRequest, null, context, responseCallback));
        // Zero retries and zero backoff give a single attempt limited by the request's timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(apiRequest.getTimeout(), 0, 0);
        tbcBaseVolleyRequest.setRetryPolicy(retryPolicy);
        tbcBaseVolleyRequest.setShouldCache(false);
        // This runs before add, so cancelling by tag cannot remove this resend itself.
        volleyNetworkUtil.cancelAll(fragmentContext, tbcBaseVolleyRequest.getTag().toString());
        volleyNetworkUtil.prepareRequest(apiRequest, false);
        requestQueue.add(tbcBaseVolleyRequest);
    }
}
