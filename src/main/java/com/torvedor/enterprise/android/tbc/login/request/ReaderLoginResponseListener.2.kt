package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderLoginResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.networkLog
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.storyGson

/**
 * Response listener for Reader login.
 * */
class ReaderLoginResponseListener(
    private val callback: Callback?
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        networkLog.debug("==================================Start Response==================================\n\n")
        networkLog.debug("VolleyNetworkUtil json >>> $response")
        networkLog.debug("==================================End Response==================================")

        // A null body produces no callback. A body that Gson cannot map to ReaderLoginResponse is
        // logged and reported as UnknownError. The parsed response goes to the callback without
        // any other checks.
        response?.let {
            try {
                val loginResponse: ReaderLoginResponse = storyGson.fromJson(it, ReaderLoginTypeToken().type)
                callback?.onRespond(loginResponse)
            } catch (e: Exception) {
                networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
