/*
 * Receives a successful response body as text, logs it in full, and parses it with storyGson into
 * an untyped value for a Callback<Any>. A null body is logged and then ignored, so the callback
 * hears nothing. onRespond runs inside the same try as parsing, so a parse error or an exception
 * thrown by the callback itself is logged and reported through onFail as UnknownError.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.google.gson.reflect.TypeToken

internal class JsonResponseListener2(private val callback: VolleyNetworkUtil.Callback<Any>?) :
        Response.Listener<String> {

    override fun onResponse(json: String?) {

        val volleyNetworkUtil = VolleyNetworkUtil

        volleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        volleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
        volleyNetworkUtil.networkLog.info("==================================End Response==================================")



        json?.let {
            try {
                val finalResponse = volleyNetworkUtil.storyGson.fromJson<Any>(json, object : TypeToken<Any>() {}.type)
                callback?.onRespond(finalResponse)
            } catch (e: Exception) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
