/*
 * Builds an authenticated PATCH request that sends a new and an old password as a JSON body. The
 * constructor fixes the method, packs both passwords into the nested body class and attaches a
 * token header interceptor. The base request then reads the method, endpoint module and body bytes
 * through the overrides.
 */
package com.torvedor.enterprise.android.tbc.network.request

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl

class PasswordUpdateRequest(context: Context,
                            newPassword: String,
                            oldPassword: String)
    : ApiRequest() {


    @JsonFieldMarker
    private val requestMethod: ApiRequest.RequestMethod

    private var mPasswordRequestBody: PasswordRequestBody

    data class PasswordRequestBody(
        @SerializedName("newPassword")
        val newPassword: String? = null,
        @SerializedName("oldPassword")
        val oldPassword: String? = null
    )
    init {
        requestMethod = ApiRequest.RequestMethod.PATCH
        mPasswordRequestBody = PasswordRequestBody(newPassword, oldPassword)
        /**
         * The token is read once, at construction, and that value is what the interceptor is given
         * for this request.
         */
        addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
    }

    override fun getRequestMethod(): ApiRequest.RequestMethod {
        return requestMethod
    }

    override fun getAPIModule(): ApiUrl {
        return ReadersModule(ApiEndpoint.UpdatePassword.toString())
    }

    override fun getRequestBodyByteArray(): ByteArray? {
        // A new Gson instance serializes the body on each call, and Kotlin's toByteArray encodes
        // the JSON as UTF-8.
        return Gson().toJson(mPasswordRequestBody).toByteArray()
    }
}
