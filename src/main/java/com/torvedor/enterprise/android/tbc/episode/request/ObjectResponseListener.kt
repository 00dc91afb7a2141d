/*
 * Delivers a successful string response to the callback after logging it and parsing it with the
 * shared story Gson against ObjectTypeToken's type. TokenRequestAction pairs it with
 * RequestErrorListener, so success comes through here and Volley errors go through that listener.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

/**
 * Parses a success body as ObjectTypeToken. Parse failures reach the callback as UnknownError.
 */
class ObjectResponseListener(
    private val callback: VolleyNetworkUtil.Callback<Any?>?
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        val networkLog = VolleyNetworkUtil.networkLog

        networkLog.info("==================================Start Response==================================\n\n")
        networkLog.info("VolleyNetworkUtil json >>> ${response}")
        networkLog.info("==================================End Response==================================")

        // With a null body nothing is reported, neither onRespond nor onFail.
        if (response != null) {
            val volleyNetworkUtil = VolleyNetworkUtil
            try {
                val parsedDataObject = volleyNetworkUtil.storyGson.fromJson(response, ObjectTypeToken().type) as? Any
                // Because this call sits in the try, an exception from the callback's own
                // onRespond is also logged and turned into onFail.
                callback?.onRespond(parsedDataObject)
            } catch (e: Exception) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }

        }
    }

}
