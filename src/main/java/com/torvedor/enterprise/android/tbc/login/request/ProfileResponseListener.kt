/*
 * Logs the raw body and parses it into ProfileInfo with storyGson for the callback. A null body
 * ends the call without any callback. onRespond shares the try with parsing, so an exception from
 * either is logged and turned into onFail with UnknownError.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.google.gson.reflect.TypeToken

/**
 * ProfileResponseListener listener to handle the response got from server
 */
internal class ProfileResponseListener(private val callback: VolleyNetworkUtil.Callback<ProfileInfo>?) :
        Response.Listener<String> {

    override fun onResponse(json: String?) {

        val volleyNetworkUtil = VolleyNetworkUtil

        volleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        volleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
        volleyNetworkUtil.networkLog.info("==================================End Response==================================")

        json?.let {
            try {
                // The declared non-null type adds a null check, so a body that Gson reads as null,
                // such as an empty string, fails here and lands in the catch.
                val finalResponse: ProfileInfo =
                        volleyNetworkUtil.storyGson.fromJson<ProfileInfo>(it, object : TypeToken<ProfileInfo>() {}.type)
                callback?.onRespond(finalResponse)
            } catch (e: Exception) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
