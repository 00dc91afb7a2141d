package com.torvedor.enterprise.android.tbc.network.volley

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.TBCMultiPartBaseRequest

/**
 * Sends this request on the shared queue and parses the response into T for callback; a 401 on a
 * request carrying a token header triggers one token refresh and resend. File uploads go as
 * multipart form data.
 */
inline fun <reified T> ApiRequest.sendRequest(context: Context, callback: VolleyNetworkUtil.Callback<T>? = null) {
    if (this is TBCMultiPartBaseRequest) {
        requestMultiPart(context, object : TypeToken<T>() {}.type, callback)
    } else {
        request(context, callback)
    }
}
