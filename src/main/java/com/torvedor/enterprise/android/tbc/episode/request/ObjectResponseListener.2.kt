package com.torvedor.enterprise.android.tbc.episode.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 * Same flow as JsonResponseListener, but the target type is Any, so no fixed model class is used.
 */
class ObjectResponseListener(private val callback: VolleyNetworkUtil.Callback?) : Response.Listener<String> {
    override fun onResponse(json: String?) {
        VolleyNetworkUtil.instance.networkLog.log("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.instance.networkLog.log("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.instance.networkLog.log("==================================End Response==================================")

        json?.let {
            try {
                val storyResponse =
                        VolleyNetworkUtil.instance.storyGson.fromJson<Any>(json, ObjectTypeToken().type)
                callback?.onRespond(storyResponse)
            } catch (ex: Exception) {
                VolleyNetworkUtil.instance.networkLog.logException(ex)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
