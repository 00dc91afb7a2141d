/*
 * Turns a Volley string response into a parsed object for a network callback. The raw JSON is
 * logged between markers, parsed with storyGson into a generic Any and handed to onRespond. Any
 * exception, whether thrown while parsing or by the callback itself, is logged and becomes onFail
 * with UnknownError.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class JsonResponseListener2(private val callback: VolleyNetworkUtil.Callback<Any>?) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        val networkUtil = VolleyNetworkUtil
        networkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        networkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
        networkUtil.networkLog.debug("==================================End Response==================================")
        // A null body is logged and then dropped, so the callback hears neither onRespond nor
        // onFail.
        if (json != null) {
        with(networkUtil) {
            try {
                val result = storyGson.fromJson<Any>(json, object : TypeToken<Any>() {}.type)
                callback?.onRespond(result)
            } catch (exception: Exception) {
                // Any failure while parsing or delivering is reported as an unknown error.
                networkLog.logThrowable(exception)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
}
