/*
 * Describes an authenticated POST to the Backon endpoint whose body carries a single story id.
 */
package com.torvedor.enterprise.android.tbc.network.request.backon;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.BackonModule;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;

public final class BackonRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    /**
     * Gson writes this under the key storyId; the value is kept as passed, with no null or empty
     * check.
     */
    @SerializedName("storyId")
    private final String storyId;

    public BackonRequest(Context context, String storyId) {
        super();

        this.storyId = storyId;
        // The token is fetched from LoginManager at construction time, so a token stored later is
        // not picked up by a request that was already built.
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        requestMethod = RequestMethod.POST;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new BackonModule(ApiEndpoint.Backon.toString());
    }
}
