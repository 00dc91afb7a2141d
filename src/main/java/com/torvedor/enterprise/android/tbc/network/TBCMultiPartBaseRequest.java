/*
 * Base for multipart uploads: subclasses supply the file, form params, file field and file name,
 * and requestMultiPart wraps them in a MultiPartVolleyRequest and queues it. The success listener
 * parses the string body with the shared Gson into the caller's type and reports the parsed object
 * or an UnknownError; HTTP errors go to MultipartErrorListenerFallback with the same callback.
 */
package com.torvedor.enterprise.android.tbc.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.MultipartErrorListenerFallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class TBCMultiPartBaseRequest extends ApiRequest {

    public abstract File getFile();

    public abstract Map<String, String> getParams();

    public abstract HashMap<String, File> getFileParams();

    public abstract String getFileField();

    public abstract String getFileName();

    public TBCMultiPartBaseRequest() {
        super();
        // Done in the constructor so it is in effect before requestMultiPart can be called.
        removeHeaderInterceptorByTag("DefaultHeaderInterceptor");
    }

    /**
     * Does nothing when no request queue is available. In that case the callback is never called.
     * The response body is parsed as responseType, the type the callback takes.
     */
    public <T> void requestMultiPart(Context context,
                                     final Type responseType,
                                     final VolleyNetworkUtil.Callback<T> callback) {
        RequestQueue requestQueue = VolleyNetworkUtil.INSTANCE.getRequestQueue(context);
        if (requestQueue != null) {
            // The entity parts are added inside this constructor, so the file and params must be
            // ready when requestMultiPart is called.
            MultiPartVolleyRequest multiPartRequest = new MultiPartVolleyRequest(
                    this,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().info(
                                    "==================================Start Response==================================\n\n");
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().info("VolleyNetworkUtil multipart response >>> " + response);
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().info(
                                    "==================================End Response==================================");
                            // deserialize response if response is not null
                            if (response != null) {
                                // Reached only for a non-null body; a null body ends the listener
                                // with no callback at all.
                                VolleyNetworkUtil networkUtil = VolleyNetworkUtil.INSTANCE;
                                VolleyNetworkUtil.Callback<T> responseCallback = callback;
                                // onRespond runs inside the try, so an exception thrown by the
                                // callback itself also leads to onFail after onRespond has
                                // started.
                                try {
                                    T responseObj = networkUtil.getStoryGson().fromJson(response, responseType);

                                    // callback
                                    if (responseCallback != null) {
                                        responseCallback.onRespond(responseObj);
                                    }
                                } catch (Exception e) {
                                    networkUtil.getNetworkLog().logThrowable(e);
                                    if (responseCallback != null) {
                                        responseCallback.onFail(new NetworkError2.UnknownError());
                                    }
                                }
                            }
                        }
                    },
                    new MultipartErrorListenerFallback(
                            this,
                            callback)
            );
            // Zero retries and a backoff multiplier of 0 give a single attempt that waits
            // getTimeout() milliseconds.
            multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), 0, 0));
            // The response is not stored in Volley's cache.
            multiPartRequest.setShouldCache(false);
            VolleyNetworkUtil.INSTANCE.prepareRequest(this, true);
            requestQueue.add(multiPartRequest);
        }
    }

}
