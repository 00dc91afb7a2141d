/*
 * Registers the device with the server when Firebase refreshes the instance ID token.
 * onTokenRefresh reads the current token and, if there is one, sendRegistrationToServer builds a
 * NotificationTokenRequest, logs it and queues it on Volley without a callback. A
 * SendRequestAction over the same request is handed to the error listener as its retry action, so
 * the request can be sent again with a fresh login token. Two helpers subscribe to and unsubscribe
 * from FirebaseMessaging topics.
 */
package com.torvedor.enterprise.android.tbc.fcm;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.notifications.request.NotificationTokenRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

/**
 * Sends the refreshed FCM token to the server.
 */
public final class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * The same string is passed directly to Logger in onTokenRefresh.
     */
    public static final String TAG = "MyInstanceIDLstSer";
    public static final MyInstanceIDListenerService.Companion Companion = new MyInstanceIDListenerService.Companion((DefaultConstructorMarker)null);

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Only whether a token exists is logged; the token string is not.
        Logger.Companion.create("MyInstanceIDLstSer").debug("Refreshed token: " + (refreshedToken != null ? "[hidden]" : null));
        /* Send the token to the server once one is available */
        if (refreshedToken != null) {
            this.sendRegistrationToServer();
        }
    }

    private final void sendRegistrationToServer() {
        Context context = this.getApplicationContext();
        ApiRequest apiRequest = new NotificationTokenRequest(context, null, 2, null);
        Context requestContext = this.getApplicationContext();
        // With no callback, results and failures of this request and of any resend are only logged
        // by the listeners.
        VolleyNetworkUtil.Callback callback = (VolleyNetworkUtil.Callback) null;
        // Built before the first send, so the error listener can replay this same apiRequest after
        // its token header has been swapped.
        MyInstanceIDListenerService$SendRequestAction retryAction = new MyInstanceIDListenerService$SendRequestAction(apiRequest, requestContext, callback);
        VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
        RequestQueue requestQueue = networkUtil.getRequestQueue(requestContext);
        if (requestQueue == null) {
            networkUtil.getNetworkLog().info("requestQueue is null");
        } else {
            networkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
            networkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + apiRequest.getUrl());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + apiRequest.getUrlParamsForGet());
            // Headers are logged only as present or absent and the body only as its length, unlike
            // the resend path, which logs the header values and the decoded body.
            networkUtil.getNetworkLog().info("VolleyNetworkUtil header >>> " + (apiRequest.getHeaders() != null ? "[hidden]" : null));
            networkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray());
            byte[] requestBody = apiRequest.getRequestBodyByteArray();
            if (requestBody != null) {
                VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil body length >>> " + requestBody.length + "\n\n");
            }

            networkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule());
            networkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag());
            networkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
            Response.Listener<String> responseListener = new MyInstanceIDListenerService$RegistrationResponseListener(callback);
            // The retry action goes to SessionErrorListener, while the resend itself uses
            // TokenRequestErrorListener with none, so the resend cannot trigger another retry.
            Response.ErrorListener errorListener = new SessionErrorListener(apiRequest, retryAction, requestContext, callback);
            TBCBaseVolleyRequest request = new TBCBaseVolleyRequest(apiRequest, responseListener, errorListener);
            int timeout = apiRequest.getTimeout();
            // Zero retries and no backoff: one attempt bounded by the request's timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 0));
            request.setShouldCache(false);
            networkUtil.cancelAll(requestContext, request.getTag().toString());
            networkUtil.prepareRequest(apiRequest, false);
            requestQueue.add(request);
        }

    }

    private final void subscribeTopic(String topic) {
        // Topic names are prefixed with /topics/, so callers pass only the bare name;
        // unsubscribeTopic builds the same path.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
    }

    private final void unsubscribeTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" + topic);
    }

    /**
     * Holds no state; the public constructor that takes a DefaultConstructorMarker only delegates
     * to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
