/*
 * A no-argument Kotlin function that sends an ApiRequest again with the current login token. Each
 * call removes the request's token header interceptor, adds a new one built from LoginManager's
 * token for the stored context, logs the request and queues a Volley request. Success goes to
 * TokenRequestResponseListener and failure to TokenRequestErrorListener; because that listener
 * gets no retry action, a 401 on this resend never triggers another resend.
 */
package com.torvedor.enterprise.android.tbc.fcm;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.HeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

/**
 * Sends the request again with the current login token.
 */
public final class MyInstanceIDListenerService$SendRequestAction extends Lambda implements Function0 {
    /**
     * The request object is changed in place on every call, because its token header interceptor
     * is replaced.
     */
    final ApiRequest apiRequest;
    final Context context;
    final VolleyNetworkUtil.Callback callback;

    @Override
    public Object invoke() {
        this.sendWithToken();
        return Unit.INSTANCE;
    }

    public final void sendWithToken() {
        // Removing by tag first keeps exactly one token interceptor; without it each resend would
        // stack another token header onto the same request.
        this.apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
        ApiRequest request = this.apiRequest;
        HeaderInterceptor tokenInterceptor = new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(this.context));
        request.addHeaderInterceptor(tokenInterceptor);
        ApiRequest apiRequest = this.apiRequest;
        Context requestContext = this.context;
        VolleyNetworkUtil.Callback requestCallback = this.callback;
        VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
        RequestQueue requestQueue = networkUtil.getRequestQueue(requestContext);
        // Without a queue the request is dropped after logging, and the callback is never called.
        if(requestQueue == null) {
            networkUtil.getNetworkLog().info("requestQueue is null");
        } else {
            networkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
            networkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + apiRequest.getUrl());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + apiRequest.getUrlParamsForGet());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil header >>> " + apiRequest.getHeaders());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray());
            byte[] requestBody = apiRequest.getRequestBodyByteArray();
            if(requestBody != null) {
                // The body bytes are logged a second time, decoded as UTF-8 text.
                VolleyNetworkUtil.INSTANCE.getNetworkLog().info(new String(requestBody, Charsets.UTF_8) + "\n\n");
            }

            networkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag());
            networkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
            Response.Listener<String> responseListener = new MyInstanceIDListenerService$TokenRequestResponseListener(requestCallback);
            // The null retry action means a 401 on this resend goes straight to session-expired or
            // failure reporting.
            Response.ErrorListener errorListener = new MyInstanceIDListenerService$TokenRequestErrorListener(apiRequest, null, requestContext, requestCallback);
            TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(apiRequest, responseListener, errorListener);
            // Uses the request's own timeout, zero retries and a backoff multiplier of 0, so
            // Volley makes one attempt.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(apiRequest.getTimeout(), 0, 0));
            volleyRequest.setShouldCache(false);
            networkUtil.cancelAll(requestContext, volleyRequest.getTag().toString());
            networkUtil.prepareRequest(apiRequest, false);
            requestQueue.add(volleyRequest);
        }

    }

    public MyInstanceIDListenerService$SendRequestAction(ApiRequest apiRequest, Context context, VolleyNetworkUtil.Callback callback) {
        // super(0) sets the Lambda's arity to zero, matching Function0.
        super(0);
        this.apiRequest = apiRequest;
        this.context = context;
        this.callback = callback;
    }
}
