/*
 * Parses a raw JSON string into ReaderVerifyResponse with storyGson and passes it to an optional
 * callback, in the same shape as the comment listener but logging only the body length.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class ReaderVerifyResponseListener(private val callback: VolleyNetworkUtil.Callback<ReaderVerifyResponse>?): Response.Listener<String> {

    override fun onResponse(json: String?) {
        val volleyNetworkUtil = VolleyNetworkUtil
        volleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        // Only the length is logged here, never the body; a null body logs as 0.
        volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json length >>> " + (json?.length ?: 0))
        volleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        // With a null body no callback method is called.
        if (json != null) {
            try {
                val apiResponse = volleyNetworkUtil.storyGson.fromJson<ReaderVerifyResponse>(json, object : TypeToken<ReaderVerifyResponse>() {}.type)
                callback?.onRespond(apiResponse)
            } catch (e: Exception) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                // Exceptions from parsing or from onRespond itself end here as an UnknownError.
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }

}
