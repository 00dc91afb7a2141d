package com.torvedor.enterprise.android.tbc.network.response.reader

import com.google.gson.annotations.SerializedName

/**
 * Body of a forgotten-password request: where the SMS code went and how long to wait before a resend.
 */
data class ForgetPasswordResponse(
    @SerializedName("countryCode")
    var countryCode: String? = null,

    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,

    @SerializedName("countDownSec")
    var countDownSec: Int? = null
)
