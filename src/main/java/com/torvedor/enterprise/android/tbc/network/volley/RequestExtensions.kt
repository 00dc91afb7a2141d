package com.torvedor.enterprise.android.tbc.network.volley

import android.content.Context
import com.torvedor.enterprise.android.tbc.network.ApiRequest

/**
 * Sends this request on the shared queue and parses the response into T for callback; a 401 on a
 * request carrying a token header triggers one token refresh and resend.
 */
inline fun <reified T> ApiRequest.sendRequest(context: Context, callback: VolleyNetworkUtil.Callback<T>? = null) {
    request(context, callback)
}
