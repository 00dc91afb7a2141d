/*
 * Builds the authenticated POST request that removes the bookmark of one story. The constructor
 * stores the story id, adds a token header read from LoginManager and fixes the method.
 * getAPIModule routes it to the BookmarkStoryDelete endpoint of the bookmark module.
 */
package com.torvedor.enterprise.android.tbc.bookmark.network.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.BookmarkModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class StoryBookmarkDeleteRequest extends ApiRequest {

    /**
     * Gson names this field storyId when it serializes the request object; a null id passed to the
     * constructor is stored unchanged.
     */
    @SerializedName("storyId")
    private final String storyId;

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new BookmarkModule(ApiEndpoint.BookmarkStoryDelete.toString());
    }

    public final String getStoryId() {
        return storyId;
    }

    public StoryBookmarkDeleteRequest(Context context, String storyId) {
        super();
        this.storyId = storyId;
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        // POST is used although the request deletes; the endpoint, not the HTTP method, selects
        // removal.
        requestMethod = RequestMethod.POST;
    }

}
