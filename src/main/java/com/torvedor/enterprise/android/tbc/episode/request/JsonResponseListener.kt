/*
 * Turns a raw Volley string response into a story list check object and hands it to a callback.
 * The body is logged first, then parsed with the shared story Gson. A parse failure is logged and
 * reported to the callback as an unknown error instead of propagating.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class JsonResponseListener(private val callback: VolleyNetworkUtil.Callback<Any>?) : Response.Listener<String> {
    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        // A null body calls neither callback method.
        json?.let {
            try {
                val storyResponse =
                        VolleyNetworkUtil.storyGson.fromJson<Any>(json, BackonStoryListCheckTypeToken().type)
                callback?.onRespond(storyResponse)
            } catch (ex: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(ex)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
