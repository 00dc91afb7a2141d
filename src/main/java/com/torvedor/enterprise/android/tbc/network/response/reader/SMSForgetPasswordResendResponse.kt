package com.torvedor.enterprise.android.tbc.network.response.reader

import com.google.gson.annotations.SerializedName

/**
 * Body of a forgotten-password SMS resend; same shape as SMSResendResponse.
 */
data class SMSForgetPasswordResendResponse(
    @SerializedName("countryCode")
    var countryCode: String? = null,

    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,

    @SerializedName("countDownSec")
    var countDownSec: Int? = null
)
