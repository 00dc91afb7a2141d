/*
 * Holds the reply to an SMS resend request as parsed by Gson from the named JSON keys; every field
 * is nullable and stays null when its key is absent.
 */
package com.torvedor.enterprise.android.tbc.network.response.reader

import com.google.gson.annotations.SerializedName

data class SMSResendResponse(
    @SerializedName("countryCode")
    var countryCode: String? = null,

    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,

    @SerializedName("countDownSec")
    var countDownSec: Int? = null,

    @SerializedName("verificationCodeLifeTime")
    var verificationCodeLifeTime: Int? = null
)
