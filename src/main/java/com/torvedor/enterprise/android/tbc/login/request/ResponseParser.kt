/*
 * Volley success listener that turns a raw JSON string into a ReaderVerifyResponse with storyGson
 * and hands it to the optional callback, typed as Any. Only the body length is logged. Any
 * exception during parsing or delivery is logged and reported to the same callback as
 * NetworkError2.UnknownError.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 * Default [Response.Listener] that parses the response into a [ReaderVerifyResponse]
 *
 * @property callback [VolleyNetworkUtil.Callback] : onRespond : respondObject , onFail() on Error
 */
class ResponseParser(
    val callback: VolleyNetworkUtil.Callback<Any>?
) : Response.Listener<String> {
    override fun onResponse(response: String?) {
        VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        // the body holds the reader's tokens, so only its length is logged
        VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json length >>> ${response?.length}")
        VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

        try {
            // A null body ends here silently: neither onRespond nor onFail is called.
            if (null != response) {
                val respondObject =
                VolleyNetworkUtil.storyGson.fromJson<Any>(
                    response,
                    object : TypeToken<ReaderVerifyResponse>() {}.type,
                )
                // Delivery sits inside the try, so an exception thrown by the callback's own
                // onRespond also leads to onFail.
                callback?.onRespond(respondObject)
            }
        } catch (e: Exception) {
            VolleyNetworkUtil.networkLog.logThrowable(e)
            callback?.onFail(NetworkError2.UnknownError())
        }
    }

}
