/*
 * Volley success listener that logs the raw response string, parses it into CommentAPIData with
 * storyGson using CommentListTypeToken and passes the result to the optional callback. A null
 * response is ignored with no callback. Any exception from parsing or from the callback's
 * onRespond is logged and reported through onFail as UnknownError.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class TypedResponseListener(callback: VolleyNetworkUtil.Callback<CommentAPIData>?) :
    Response.Listener<String> {
    private var callback: VolleyNetworkUtil.Callback<CommentAPIData>? = null

    init {
        this.callback = callback
    }

    override fun onResponse(response: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
        // A null body ends here, so neither onRespond nor onFail is called.
        if (response != null) {
            try {
                val t =
                    VolleyNetworkUtil.storyGson.fromJson<CommentAPIData>(response, CommentListTypeToken().type)
                if (callback != null) {
                    callback!!.onRespond(t)
                }
            } catch (e: Exception) {
                // This catch also covers exceptions thrown inside onRespond, so a failing callback
                // receives onFail right after its own onRespond.
                VolleyNetworkUtil.networkLog.logThrowable(e)

                if (callback != null) {
                    callback!!.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }
}
