package com.torvedor.enterprise.android.tbc.network.response.backon

import com.google.gson.annotations.SerializedName

/**
 * Back-on votes a story holds now.
 */
data class BackonStoryCountResponse(
    @SerializedName("currentCount")
    var currentCount: Int = 0
)
