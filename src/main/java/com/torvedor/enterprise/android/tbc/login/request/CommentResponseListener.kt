/*
 * Parses a raw JSON string response into CommentAPIData with the shared storyGson and hands the
 * result to an optional Volley callback, after logging the full body.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class CommentResponseListener(private val callback: VolleyNetworkUtil.Callback<CommentAPIData>?) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        val volleyNetworkUtil = VolleyNetworkUtil
        volleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> " + json)
        volleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        // A null body triggers neither onRespond nor onFail, so the callback hears nothing.
        if (json != null) {
            try {
                val apiResponse = volleyNetworkUtil.storyGson.fromJson<CommentAPIData>(json, object : TypeToken<CommentAPIData>() {}.type)
                callback?.onRespond(apiResponse)
            } catch (e: Exception) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                // Any exception from parsing or from onRespond itself is logged and reported as a
                // generic UnknownError instead of reaching Volley.
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
