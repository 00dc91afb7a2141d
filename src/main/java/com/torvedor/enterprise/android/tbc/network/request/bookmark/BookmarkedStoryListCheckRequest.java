/*
 * Describes an authenticated POST to the BookmarkedStoryListCheck endpoint, routed through
 * BookmarkModule, whose body lists story UUIDs; apart from the module, endpoint and getter it has
 * the same shape as BackonStoryListCheckRequest.
 */
package com.torvedor.enterprise.android.tbc.network.request.bookmark;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.BookmarkModule;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;

public final class BookmarkedStoryListCheckRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    /**
     * The Java name differs in case from the JSON key, because Gson writes it as storyUuidList.
     */
    @SerializedName("storyUuidList")
    private final String[] storyUUIDList;

    /**
     * Returns the stored array itself, so a caller that modifies it also modifies the request
     * body.
     */
    public final String[] getStoryUUIDList() {
        return storyUUIDList;
    }

    public BookmarkedStoryListCheckRequest(Context context, String[] storyUUIDList) {
        super();

        this.storyUUIDList = storyUUIDList;
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        requestMethod = RequestMethod.POST;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new BookmarkModule(ApiEndpoint.BookmarkedStoryListCheck.toString());
    }
}
