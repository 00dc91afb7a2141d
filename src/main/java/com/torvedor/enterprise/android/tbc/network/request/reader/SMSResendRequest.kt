/*
 * Builds a POST to the reader SMS resend endpoint with a country code and phone number, which Gson
 * serializes under the SerializedName keys. The init block attaches an OAuth header interceptor on
 * construction. The ApiRequest base reads the endpoint and the verb through the two overrides.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.headers.OAuthHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class SMSResendRequest(
        @SerializedName("countryCode")
        private val countryCode: String,
        @SerializedName("phoneNumber")
        private val phoneNumber: String
) : ApiRequest() {
    init {
        addHeaderInterceptor(OAuthHeaderInterceptor())
    }

    @JsonFieldMarker
    private val requestMethod: ApiRequest.RequestMethod = ApiRequest.RequestMethod.POST

    /**
     * As in the other requests, the template gives the endpoint's string form, which ReadersModule
     * wraps into the returned ApiUrl.
     */
    override fun getAPIModule(): ApiUrl = ReadersModule("${ApiEndpoint.ReaderSMSResend}")

    override fun getRequestMethod(): ApiRequest.RequestMethod = requestMethod
}
