/*
 * Builds a POST to the reader SMS forget-password resend endpoint with a country code and phone
 * number, which Gson serializes under the SerializedName keys. Apart from the endpoint, it works
 * like ForgetPasswordRequest: the init block attaches an OAuth header interceptor, and
 * getRequestMethod returns the POST field.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.headers.OAuthHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class SMSForgetPasswordResendRequest(
        @SerializedName("countryCode")
        private val countryCode: String,
        @SerializedName("phoneNumber")
        private val phoneNumber: String
) : ApiRequest() {
    init {
        // A new interceptor is created for each request instance, because init runs on every
        // constructor call.
        addHeaderInterceptor(OAuthHeaderInterceptor())
    }

    @JsonFieldMarker
    private val requestMethod: ApiRequest.RequestMethod = ApiRequest.RequestMethod.POST

    override fun getAPIModule(): ApiUrl = ReadersModule("${ApiEndpoint.ReaderSMSForgetPasswordResend}")

    override fun getRequestMethod(): ApiRequest.RequestMethod = requestMethod
}
