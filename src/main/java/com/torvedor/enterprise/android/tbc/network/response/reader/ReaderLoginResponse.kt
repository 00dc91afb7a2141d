package com.torvedor.enterprise.android.tbc.network.response.reader

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo

/**
 * Body of a phone login: the reader and both tokens. Missing keys stay null.
 */
data class ReaderLoginResponse(
    @SerializedName("reader")
    var reader: ReaderInfo? = null,

    @SerializedName("token")
    var token: String? = null,

    @SerializedName("refreshToken")
    var refreshToken: String? = null
)
