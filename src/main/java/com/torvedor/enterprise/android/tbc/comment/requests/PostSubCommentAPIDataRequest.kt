/*
 * Sends a reply to a comment as an authenticated POST; the token header is fixed when the object
 * is built, and the endpoint and JSON body come from the overrides below.
 */
package com.torvedor.enterprise.android.tbc.comment.requests

import android.content.Context
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.createGson
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker
import com.torvedor.enterprise.android.tbc.network.modules.CommentsModule
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor

class PostSubCommentAPIDataRequest(
    private val subCommentRequestBody: ReplyCommentRequest,
    context: Context
) : ApiRequest() {

    /**
     * LoginManager is asked for the token only here, so later token changes do not reach this
     * request; the context is not kept after init.
     */
    init {
        addHeaderInterceptor(
            TokenHeaderInterceptor(
                LoginManager.getToken(context)
            )
        )
    }

    @JsonFieldMarker
    private val requestMethod: RequestMethod = RequestMethod.POST

    override fun getRequestMethod(): RequestMethod {
        return requestMethod
    }

    override fun getAPIModule(): ApiUrl {
        return CommentsModule(ApiEndpoint.PostSubcomment.toString())
    }

    /**
     * Gson output is rebuilt on every call and encoded with Kotlin's default UTF-8.
     */
    override fun getRequestBodyByteArray(): ByteArray? {
        return createGson().toJson(subCommentRequestBody).toByteArray()
    }
}
