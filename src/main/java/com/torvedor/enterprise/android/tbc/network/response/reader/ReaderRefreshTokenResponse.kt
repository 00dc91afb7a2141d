package com.torvedor.enterprise.android.tbc.network.response.reader

import com.google.gson.annotations.SerializedName

/**
 * Body of a token refresh: a new access token and a new refresh token.
 */
data class ReaderRefreshTokenResponse(
    @SerializedName("token")
    var token: String? = null,

    @SerializedName("refreshToken")
    var refreshToken: String? = null
)
