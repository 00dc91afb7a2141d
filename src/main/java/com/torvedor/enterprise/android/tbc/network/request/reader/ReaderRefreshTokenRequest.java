/*
 * Describes a GET with no body to the ReaderRefreshToken endpoint, authenticated with a refresh
 * token the caller supplies.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader;

import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;

public final class ReaderRefreshTokenRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    public ReaderRefreshTokenRequest(String refreshToken) {
        super();

        // Passes the given refresh token straight to TokenHeaderInterceptor instead of the
        // LoginManager token the other requests use, so no Context is needed; a null argument is
        // not checked here.
        addHeaderInterceptor(new TokenHeaderInterceptor(refreshToken));
        requestMethod = RequestMethod.GET;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new ReadersModule(ApiEndpoint.ReaderRefreshToken.toString());
    }
}
