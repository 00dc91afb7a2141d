/*
 * Describes a GET request for one episode of a story. The API module's URL comes from formatting
 * the Episode endpoint template with storyId and then episodeId, in that order, and is wrapped in
 * a StoryModule.
 */
package com.torvedor.enterprise.android.tbc.episode.network.requests

import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.modules.StoryModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class StoryEpisodeRequest(private val storyId: String,
                               private val episodeId: String) : ApiRequest() {
    private val requestMethod: RequestMethod = RequestMethod.GET

    override fun getRequestMethod(): RequestMethod {
        return requestMethod
    }

    override fun getAPIModule(): ApiUrl {
        val url = String.format(ApiEndpoint.Episode.toString(), storyId, episodeId)
        return StoryModule(url)
    }
}
