package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.HeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Retry action for the story request. It swaps in a token header carrying the current login token
 * and sends the same ApiRequest again.
 */
public final class SendStoryRequest extends Lambda implements Function0 {
    final ApiRequest request;
    final Context context;
    final Callback callback;

    @Override
    public Object invoke() {
        resend();
        return Unit.INSTANCE;
    }

    // Sends the request again with a fresh token header
    public final void resend() {
        // Removing by tag first means repeated resends keep exactly one token header.
        request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
        // The token is read at resend time, so it reflects an auto-login that just finished.
        request.addHeaderInterceptor((HeaderInterceptor) new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        ApiRequest apiRequest = request;
        Context requestContext = context;
        Callback requestCallback = callback;
        VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
        RequestQueue requestQueue = networkUtil.getRequestQueue(requestContext);
        if (requestQueue == null) {
            networkUtil.getNetworkLog().info("requestQueue is null");
        } else {
            networkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
            networkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + apiRequest.getUrl());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + apiRequest.getUrlParamsForGet());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray());
            byte[] requestBodyByteArray = apiRequest.getRequestBodyByteArray();
            if (requestBodyByteArray != null) {
                VolleyNetworkUtil.INSTANCE.getNetworkLog()
                        .info(new String(requestBodyByteArray, kotlin.text.Charsets.UTF_8) + "\n\n");
            }
            networkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag());
            networkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
            // The error listener gets a null retryAction, so a 401 here goes straight to the
            // callback instead of starting another auto-login.
            TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(apiRequest,
                    (Response.Listener) new TokenStoryResponseListener(requestCallback),
                    (Response.ErrorListener) new TokenStoryErrorListener(apiRequest, null, requestContext, requestCallback));
            // Zero Volley retries; this resend is a single attempt.
            volleyRequest.setRetryPolicy((RetryPolicy) new DefaultRetryPolicy(apiRequest.getTimeout(), 0, 0));
            volleyRequest.setShouldCache(false);
            networkUtil.cancelAll(requestContext, volleyRequest.getTag().toString());
            networkUtil.updateRequestState(apiRequest, false);
            requestQueue.add((Request) volleyRequest);
        }
    }

    public SendStoryRequest(@NonNull ApiRequest request, @NonNull Context context, Callback callback) {
        // Arity 0: the lambda takes no arguments.
        super(0);
        this.request = request;
        this.context = context;
        this.callback = callback;
    }

}
