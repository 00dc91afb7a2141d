package com.torvedor.enterprise.android.tbc.episode.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 * Same flow as JsonResponseListener, but the target type is Any, so no fixed model class is used.
 */
class ObjectResponseListener(private val callback: VolleyNetworkUtil.Callback?) : Response.Listener<String> {
    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        json?.let {
            try {
                val storyResponse =
                        VolleyNetworkUtil.storyGson.fromJson<Any>(json, ObjectTypeToken().type)
                callback?.onRespond(storyResponse)
            } catch (ex: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(ex)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
