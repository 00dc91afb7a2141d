package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 * Default [Response.Listener] that parses the response into a [CommentAPIData]
 *
 * @property callback [VolleyNetworkUtil.Callback]
 */
class CommentResponseListener(
    val callback: VolleyNetworkUtil.Callback?
) : Response.Listener<String> {
    /**
     * A null body calls neither onRespond nor onFail. Parse errors and exceptions from onRespond
     * both end in onFail(UnknownError).
     */
    override fun onResponse(response: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        // The whole body is logged here, while ResponseParser logs only its length.
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        try {
            if (null != response) {
                val respondObject = VolleyNetworkUtil.storyGson.fromJson<Any>(
                    response,
                    object : TypeToken<CommentAPIData>() {}.type,
                )
                callback?.onRespond(respondObject)
            }
        } catch (e: Exception) {
            VolleyNetworkUtil.networkLog.logThrowable(e)
            callback?.onFail(NetworkError2.UnknownError())
        }

    }

}
