/*
 * Acts as a Volley success listener that logs the raw body, parses it into SubCommentAPIData
 * through SubCommentTypeToken and passes the result to the callback. Apart from the type token, it
 * works the same way as ReplyResponseListener. Any parsing exception is logged and turned into an
 * UnknownError on onFail.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class SubCommentResponseListener(
        private val callback: VolleyNetworkUtil.Callback<SubCommentAPIData>?
) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        // A null body ends here without any callback, so a caller waiting for an outcome gets
        // none.
        json?.let {
            VolleyNetworkUtil.networkLog.run {
                try {
                    val result = VolleyNetworkUtil.storyGson.fromJson<SubCommentAPIData>(it, SubCommentTypeToken().type)
                    callback?.onRespond(result)

                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }
}
