/*
 * Logs a Volley string response, parses it with Gson into CommentAPIData and hands the result to
 * an optional callback. A null body produces no callback at all, and a parse failure is logged and
 * reported through onFail as NetworkError2.UnknownError.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.google.gson.reflect.TypeToken

class CommentAltResponseListener(private val callback: VolleyNetworkUtil.Callback<CommentAPIData>?) : Response.Listener<String> {
    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        json?.let {
            try {
                // Any exception in the try is caught, including one thrown inside onRespond
                // itself, so onFail can follow an onRespond that has already started.
                val data = VolleyNetworkUtil.storyGson.fromJson<CommentAPIData>(it, object : TypeToken<CommentAPIData>() {}.type)
                callback?.onRespond(data)
            } catch (e: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
