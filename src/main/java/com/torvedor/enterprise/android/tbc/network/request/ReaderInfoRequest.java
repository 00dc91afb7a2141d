/*
 * Describes an authenticated GET for reader info: the constructor registers a
 * TokenHeaderInterceptor for the given token and fixes the method to GET, and getAPIModule points
 * the request at the readers module with ApiEndpoint.GetReaderInfo as its action.
 */
package com.torvedor.enterprise.android.tbc.network.request;

import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class ReaderInfoRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;


    /**
     * The constructor.
     */
    public ReaderInfoRequest(final String token) {
        super();
        addHeaderInterceptor(new TokenHeaderInterceptor(token));
        requestMethod = RequestMethod.GET;
    }


    /**
     * Impl ApiRequest - getRequestMethod
     */
    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }


    /**
     * Impl ApiRequest - API module
     */
    @Override
    public ApiUrl getAPIModule() {
        // A new ReadersModule is built on every call rather than cached, so callers never share
        // one ApiUrl instance.
        return new ReadersModule(ApiEndpoint.GetReaderInfo.toString());
    }
}
