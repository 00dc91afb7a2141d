package com.torvedor.enterprise.android.tbc.network.response.reader

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo

/**
 * Body of a verified SMS code: the new reader and both tokens, saved as a login.
 */
data class ReaderVerifyResponse(
    @SerializedName("reader")
    var readerInfo: ReaderInfo? = null,

    @SerializedName("token")
    var token: String? = null,

    @SerializedName("refreshToken")
    var refreshToken: String? = null
)
