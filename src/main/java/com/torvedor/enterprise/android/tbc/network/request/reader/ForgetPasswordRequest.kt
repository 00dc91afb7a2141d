/*
 * Builds a POST to the reader forget-password endpoint carrying a country code and phone number,
 * which Gson serializes under the SerializedName keys. The ApiRequest base reads the endpoint from
 * getAPIModule and the verb from getRequestMethod. The init block adds an OAuth header interceptor
 * when the object is built.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.headers.OAuthHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class ForgetPasswordRequest(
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
     * The string template turns the endpoint into its string form before ReadersModule wraps it
     * into the returned ApiUrl.
     */
    override fun getAPIModule(): ApiUrl = ReadersModule("${ApiEndpoint.ReaderForgetPassword}")

    override fun getRequestMethod(): ApiRequest.RequestMethod = requestMethod
}
