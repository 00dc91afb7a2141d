/*
 * Volley string request that takes its method, URL, headers, body and tag from an ApiRequest,
 * reading them on each call rather than copying them at construction. Responses and errors go
 * through StringRequest's default parsing.
 */
package com.torvedor.enterprise.android.tbc.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public final class TBCBaseVolleyRequest extends StringRequest {

    public TBCBaseVolleyRequest(ApiRequest tbcBaseRequest,
                                Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(tbcBaseRequest.getUrl(),
                listener,
                errorListener);
        baseRequest = tbcBaseRequest;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (response != null) {
            logResponse(response);
        }
        Response<String> parsedResponse = super.parseNetworkResponse(response);
        return parsedResponse;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError != null) {
            // Errors without a server response, such as timeouts, skip logging.
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                logError(networkResponse);
            }
        }
        VolleyError parsedError = super.parseNetworkError(volleyError);
        return parsedError;
    }

    private void logResponse(NetworkResponse response) {
    }

    private void logError(NetworkResponse response) {
    }

    @Override
    public int getMethod() {
        return this.baseRequest.getRequestMethod().getValue();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Replaces Volley's headers rather than merging with them, unlike the multipart request.
        return baseRequest.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] requestBodyByteArray = this.baseRequest.getRequestBodyByteArray();
        // With no body bytes, falls back to Volley's encoding of getParams(), which is not
        // overridden here, so the request goes out without a body.
        if (requestBodyByteArray == null) {
            requestBodyByteArray = super.getBody();
        }
        return requestBodyByteArray;
    }

    @Override
    public String getUrl() {
        return this.baseRequest.getUrl();
    }

    @Override
    public Object getTag() {
        // Requests share the ApiRequest's tag, so cancelAll on that tag in the queue cancels them
        // together.
        return this.baseRequest.getRequestTag();
    }

    private final ApiRequest baseRequest;
}
