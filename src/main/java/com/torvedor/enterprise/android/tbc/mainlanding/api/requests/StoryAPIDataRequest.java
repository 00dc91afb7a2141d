/*
 * Describes a GET request for one story: the story id given to the constructor is kept and passed
 * to a new StoryModule each time the request is asked for its URL module, while the request method
 * is fixed at GET when the object is built.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.api.requests;

import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.modules.StoryModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class StoryAPIDataRequest extends ApiRequest {
    private final String storyInfoId;
    @JsonFieldMarker private final ApiRequest.RequestMethod requestMethod;

    public StoryAPIDataRequest(String storyInfoId) {
        this.storyInfoId = storyInfoId;
        this.requestMethod = ApiRequest.RequestMethod.GET;
    }

    @Override
    protected ApiRequest.RequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new StoryModule(this.storyInfoId);
    }
}
