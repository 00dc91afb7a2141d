/*
 * Describes a POST request to the story-count endpoint for one story identifier, routed through
 * BackonModule.
 */
package com.torvedor.enterprise.android.tbc.network.request.backon

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.modules.BackonModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class BackonStoryCountRequest(
        @SerializedName("storyUuid")
        private val storyUuid: String):ApiRequest() {

    /**
     * This is declared in the class body, so the data class's equals, hashCode and toString ignore
     * it.
     */
    @JsonFieldMarker
    private val requestMethod: RequestMethod = RequestMethod.POST

    override fun getRequestMethod(): RequestMethod = requestMethod

    override fun getAPIModule(): ApiUrl {
        // The endpoint string is used as a format pattern, with storyUuid substituted into its
        // placeholder.
        val url=String.format(ApiEndpoint.BackonStoryCount.toString(),
                storyUuid)
        return BackonModule(url)
    }


}
