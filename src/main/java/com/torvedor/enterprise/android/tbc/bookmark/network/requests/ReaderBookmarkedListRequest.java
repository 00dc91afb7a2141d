/*
 * Builds the GET request for the bookmarked-story list. The constructor attaches a token header
 * taken from LoginManager for the given context and fixes the method, and getAPIModule aims the
 * request at the BookmarkedStoryList endpoint of the bookmark module.
 */
package com.torvedor.enterprise.android.tbc.bookmark.network.requests;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.BookmarkModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class ReaderBookmarkedListRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new BookmarkModule(ApiEndpoint.BookmarkedStoryList.toString());
    }

    public ReaderBookmarkedListRequest(Context context) {
        super();
        // The token is fetched once, here, and handed to the interceptor as a value. A request
        // object built before the token changes keeps sending the earlier one.
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        requestMethod = RequestMethod.GET;
    }

}
