/*
 * Parses a successful response body into ReaderLoginResponse with storyGson and passes the result
 * to the callback. Only the body's length is logged, never its text. A null body is ignored
 * without any callback. A parse error, or an exception thrown from onRespond inside the same try,
 * is logged and reported via onFail with UnknownError.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderLoginResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.google.gson.reflect.TypeToken

/**
 * ReaderLoginResponseListener listener to handle the response got from server
 */
internal class ReaderLoginResponseListener(private val callback: VolleyNetworkUtil.Callback<ReaderLoginResponse?>?) :
        Response.Listener<String> {

    override fun onResponse(json: String?) {

        val volleyNetworkUtil = VolleyNetworkUtil

        volleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
        volleyNetworkUtil.networkLog.info("VolleyNetworkUtil json length >>> ${json?.length}")
        volleyNetworkUtil.networkLog.info("==================================End Response==================================")



        json?.let {
            try {


                // The nullable type argument lets a null result through, so an empty body reaches
                // onRespond as null rather than failing.
                val finalResponse =
                        volleyNetworkUtil.storyGson.fromJson<ReaderLoginResponse?>(it, object : TypeToken<ReaderLoginResponse>() {}.type)
                callback?.onRespond(finalResponse)
            } catch (e: Exception) {
                volleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
