/*
 * Acts as a Volley success listener that logs the raw reply body, parses it into SubCommentAPIData
 * through a ReplyTypeToken and hands the result to the callback. Any exception in parsing is
 * logged and reported as an UnknownError on onFail.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class ReplyResponseListener(
        private val callback: VolleyNetworkUtil.Callback<SubCommentAPIData>?
) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        // A null body is only logged: neither onRespond nor onFail runs, so the caller never gets
        // an outcome.
        json?.let {
            VolleyNetworkUtil.networkLog.run {
                try {
                    val result = VolleyNetworkUtil.storyGson.fromJson<SubCommentAPIData>(it, ReplyTypeToken().type)
                    // An exception thrown by onRespond itself is also caught below and reported
                    // through onFail.
                    callback?.onRespond(result)

                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }
}
