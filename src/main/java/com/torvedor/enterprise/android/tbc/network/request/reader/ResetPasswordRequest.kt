/*
 * Builds a POST to the reader reset-password endpoint with a country code, phone number, new
 * password and verification code, which Gson serializes under the SerializedName keys. The
 * ApiRequest base takes the endpoint from getAPIModule and the verb from getRequestMethod. Unlike
 * the three other requests in this package, this class adds no header interceptor.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

data class ResetPasswordRequest(
        @SerializedName("countryCode")
        private val countryCode: String,
        @SerializedName("phoneNumber")
        private val phoneNumber: String,
        @SerializedName("newPassword")
        private val newPassword: String,
        @SerializedName("verificationCode")
        private val verificationCode: String
) : ApiRequest() {
    /**
     * The value is fixed at POST for every instance, and getRequestMethod returns this same field.
     */
    @JsonFieldMarker
    private val requestMethod: ApiRequest.RequestMethod = ApiRequest.RequestMethod.POST

    override fun getAPIModule(): ApiUrl = ReadersModule("${ApiEndpoint.ReaderResetPassword}")

    override fun getRequestMethod(): ApiRequest.RequestMethod = requestMethod
}
