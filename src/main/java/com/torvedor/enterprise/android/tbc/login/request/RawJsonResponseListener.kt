/*
 * Handles a string response the same way as JsonResponseListener, but parses with
 * RawObjectTypeToken, which also targets Any, before passing the value to an optional callback.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class RawJsonResponseListener(private val callback: VolleyNetworkUtil.Callback<Any?>?) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        // A null body returns silently, with no callback call.
        if (json == null)
            return

        // Errors while parsing or inside the callback's onRespond are logged and turned into
        // onFail with UnknownError.
        try {
            val rawJson: Any? = VolleyNetworkUtil.storyGson.fromJson(json, RawObjectTypeToken().type)
            callback?.onRespond(rawJson)

        } catch (e: Exception) {
            //catch Exception
            VolleyNetworkUtil.networkLog.logThrowable(e)
            callback?.onFail(NetworkError2.UnknownError())
        }
    }

}
