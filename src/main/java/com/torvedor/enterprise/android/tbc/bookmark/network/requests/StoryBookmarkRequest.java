/*
 * Builds the authenticated POST request that bookmarks one story. It differs from the delete
 * request only in the endpoint it targets, BookmarkStory. The constructor stores the id, adds a
 * token header from LoginManager and fixes the method.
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

public final class StoryBookmarkRequest extends ApiRequest {

    /**
     * Gson writes this under the key storyId when the request is serialized. The value is kept as
     * given, with no check for null or empty.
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
        return new BookmarkModule(ApiEndpoint.BookmarkStory.toString());
    }

    public final String getStoryId() {
        return storyId;
    }

    public StoryBookmarkRequest(Context context, String storyId) {
        super();
        this.storyId = storyId;
        // The token is read at construction, so build the request after login has completed.
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        requestMethod = RequestMethod.POST;
    }

}
