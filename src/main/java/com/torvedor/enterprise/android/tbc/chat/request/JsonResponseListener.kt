/*
 * Logs a raw Volley string response and parses it with Gson into an untyped value for the
 * callback. Any exception while parsing is logged and reported to the callback as an unknown error
 * instead.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class JsonResponseListener(
        private val callback: VolleyNetworkUtil.Callback<Any?>?
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> " + response)
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
        // A null response is logged but reaches neither onRespond nor onFail, so in that case the
        // callback never hears back.
        response?.let {
            try {
                // Parsing into Any leaves the shape to Gson, so the callback receives an untyped
                // value and must cast it itself.
                val parsed: Any? = VolleyNetworkUtil.storyGson.fromJson(it, object : TypeToken<Any>() {}.type)
                callback?.onRespond(parsed)
            } catch (e: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
