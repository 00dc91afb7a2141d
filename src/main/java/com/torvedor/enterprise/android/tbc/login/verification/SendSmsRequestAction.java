/*
 * Sends an already built API request again with a fresh token header; PhoneVerificationFragment
 * gives it to the session error listener as the retry action. Calling invoke swaps in a header
 * interceptor holding the token LoginManager currently has, logs the request and queues a new
 * Volley request. Its success and error listeners report to the same callback as the first
 * attempt. The error listener gets no retry action, so a second 401 goes straight to sendErrorBack
 * and is not retried again.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.HeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

final class SendSmsRequestAction extends Lambda implements Function0 {
    final Context context;
    final ApiRequest request;
    final VolleyNetworkUtil.Callback listener;

    public void sendRequest() {
        // The old token header is removed before the new one is added, so running this action more
        // than once on the same request object does not stack token headers.
        this.request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
        ApiRequest targetRequest = this.request;
        TokenHeaderInterceptor tokenInterceptor = new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(this.context));
        targetRequest.addHeaderInterceptor((HeaderInterceptor) tokenInterceptor);

        ApiRequest request = this.request;
        Context context = this.context;
        VolleyNetworkUtil.Callback callback = this.listener;
        VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
        RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(context);
        if (requestQueue == null) {
            volleyNetworkUtil.getNetworkLog().info("requestQueue is null");
        } else {
            TBCBaseVolleyRequest tbcVolleyNetworkRequest;
            volleyNetworkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + request.getUrl());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
            byte[] requestBodyByteArray = request.getRequestBodyByteArray();
            if (requestBodyByteArray != null) {
                // Only the body length is logged here, not its content.
                volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil body length >>> " + requestBodyByteArray.length + "\n\n");

            }
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
            volleyNetworkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
            tbcVolleyNetworkRequest = new TBCBaseVolleyRequest(request, new SmsResponseListener(callback), new SmsErrorListener(request, null, context, callback));

            // Zero retries and zero backoff: Volley tries once, within the request's own timeout.
            tbcVolleyNetworkRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0));
            tbcVolleyNetworkRequest.setShouldCache(false);

            // The utility is asked to cancel requests under this tag before the request is
            // prepared and queued.
            volleyNetworkUtil.cancelAll(context, tbcVolleyNetworkRequest.getTag().toString());
            volleyNetworkUtil.prepareRequest(request, false);

            requestQueue.add(tbcVolleyNetworkRequest);
        }
    }

    /**
     * super(0) gives the Kotlin function its arity of zero arguments, matching the no-argument
     * invoke.
     */
    public SendSmsRequestAction(ApiRequest request, Context context, VolleyNetworkUtil.Callback listener) {
        super(0);
        this.request = request;
        this.context = context;
        this.listener = listener;
    }

    public Object invoke() {
        this.sendRequest();
        return Unit.INSTANCE;
    }
}
