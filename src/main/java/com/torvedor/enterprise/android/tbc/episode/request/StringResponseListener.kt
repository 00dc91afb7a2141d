/*
 * Parses a Volley response body into a BookmarkedStoryListCheckResponse with the shared storyGson
 * and delivers it to an optional callback. It follows the same log, null check, parse and forward
 * steps as the Backon listener; only the target type differs.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class StringResponseListener(private val callback: VolleyNetworkUtil.Callback<Any?>?) : Response.Listener<String> {
    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        // A null body returns before parsing, and the callback hears neither success nor failure.
        if (json == null) {
            return
        }
        val respond: Any?
        val volleyNetworkUtil = VolleyNetworkUtil
        try {
            respond = volleyNetworkUtil.storyGson.fromJson<Any>(json, object : TypeToken<BookmarkedStoryListCheckResponse>() {}.type)
            callback?.onRespond(respond)
        } catch (e: Exception) {
            // Both a parse error and an exception thrown by onRespond land here, so the callback
            // may get onFail after onRespond already ran.
            volleyNetworkUtil.networkLog.logThrowable(e)
            callback?.onFail(NetworkError2.UnknownError())
        }
    }
}
