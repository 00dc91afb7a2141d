/*
 * Builds a POST request that reports an error for one story episode. The episode id is formatted
 * into the EpisodeError endpoint path inside a StoryModule URL, and the saving-request object is
 * sent as the request body in JSON form.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.api.requests

import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.modules.StoryModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class StoryEpisodeErrorRequest(
    private val episodeId: String,
    private val storyEpisodeXmlErrorSavingReq: StoryEpisodeXmlErrorSavingReq
) : ApiRequest() {

    @JsonFieldMarker
    private val requestMethod = RequestMethod.POST

    override fun getRequestMethod(): RequestMethod {
        return requestMethod
    }

    /**
     * String.format puts episodeId into the EpisodeError endpoint template, so each episode gets
     * its own URL path under StoryModule.
     */
    override fun getAPIModule(): ApiUrl {
        return StoryModule(
            String.format(
                ApiEndpoint.EpisodeError.toString(),
                episodeId
            )
        )
    }

    /**
     * The body is the saving-request object serialized by the shared Gson from createGson, then
     * encoded as UTF-8 bytes.
     */
    override fun getRequestBodyByteArray(): ByteArray {
        val json = GsonModelsKt.createGson().toJson(storyEpisodeXmlErrorSavingReq)
        return json.toByteArray(Charsets.UTF_8)
    }
}
