/*
 * Describes a GET call to the BackonReaderList endpoint that puts no body fields of its own and
 * authenticates with the signed-in user's token.
 */
package com.torvedor.enterprise.android.tbc.network.request.backon;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.BackonModule;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;

public final class BackonReaderListRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    /**
     * The token is read from LoginManager once, here, so the header carries whatever token was
     * stored when this object was built, not when it is sent.
     */
    public BackonReaderListRequest(Context context) {
        super();

        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        requestMethod = RequestMethod.GET;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        // A fresh BackonModule is built on every call from the endpoint's toString() name.
        return new BackonModule(ApiEndpoint.BackonReaderList.toString());
    }
}
