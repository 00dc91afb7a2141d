/*
 * Builds an authenticated PATCH request that updates a reader's age group, display name and
 * gender. The init block fixes the method, wraps the three optional values in an InfoUpdateRequest
 * and adds a token header interceptor. The overrides then hand the method, the reader-update
 * endpoint module and the Gson-encoded body to the base request.
 */
package com.torvedor.enterprise.android.tbc.network.request

import android.content.Context
import com.google.gson.Gson
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

class ReaderInfoUpdateRequest(context: Context,
                              ageGroup: String?,
                              displayName: String?,
                              gender: String?)
    : ApiRequest() {

    override fun getRequestMethod(): ApiRequest.RequestMethod {
        return requestMethod
    }

    @JsonFieldMarker
    private val requestMethod: ApiRequest.RequestMethod

    override fun getAPIModule(): ApiUrl {
        return ReadersModule(ApiEndpoint.UpdateReader.toString())
    }

    private var mInfoUpdateRequest: InfoUpdateRequest

    init {
        requestMethod = ApiRequest.RequestMethod.PATCH

        mInfoUpdateRequest = InfoUpdateRequest(ageGroup,displayName,gender)
        addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
    }


    /**
     * Gson's default settings leave fields passed as null out of the JSON, so only the values that
     * were given are sent.
     */
    override fun getRequestBodyByteArray(): ByteArray? {
        return Gson().toJson(mInfoUpdateRequest).toByteArray()
    }
}
