/*
 * Describes an authenticated POST to the BackonStoryListCheck endpoint that carries a list of
 * story UUIDs in its body.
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

public final class BackonStoryListCheckRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    /**
     * Gson serializes this as the JSON array under the key storyUuidList.
     */
    @SerializedName("storyUuidList")
    private final String[] storyUuidList;

    public BackonStoryListCheckRequest(Context context, String[] storyUuidList) {
        super();

        // The caller's array is kept by reference, not copied, so edits to it after construction
        // show up in whatever later serializes this request.
        this.storyUuidList = storyUuidList;
        // The token is read once from LoginManager when the request is built.
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        requestMethod = RequestMethod.POST;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new BackonModule(ApiEndpoint.BackonStoryListCheck.toString());
    }
}
