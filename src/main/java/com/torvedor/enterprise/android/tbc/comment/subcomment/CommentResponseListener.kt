/*
 * A Volley success listener that logs the raw body, parses it with storyGson into CommentAPIData
 * through the CommentAPIDataType token, and hands the result to the callback. Any exception thrown
 * while parsing or inside onRespond is logged and reported as onFail with UnknownError.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 *  Decoding and calling [VolleyNetworkUtil.Callback] when succeed getting JSON
 */
internal class CommentResponseListener(
    private val callback: VolleyNetworkUtil.Callback<CommentAPIData>?
) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")

        // A null body produces no callback at all, neither onRespond nor onFail.
        json?.let { jsonString ->
            try {
                val bean =
                    VolleyNetworkUtil.storyGson.fromJson<CommentAPIData>(
                        jsonString,
                        CommentAPIDataType().type
                    )

                // onRespond runs inside the try, so an exception thrown by the callback itself is
                // also turned into onFail.
                callback?.onRespond(bean)
            } catch (exception: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(exception)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }

}
