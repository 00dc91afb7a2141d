/*
 * Adapts a login-response callback into a ReaderInfo callback. On success it first asks
 * LoginManager to store the reader, token and refresh token, and only then passes the reader on.
 * Failures are forwarded unchanged. The context is used only for that storage call. onRespond
 * delegates to onLoginSuccess, which can also be called directly with a response.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderLoginResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback

/**
 * Callback for Reader login.
 * */
class ReaderLoginCallback(
    private val context: Context,
    private val value1: String,
    private val value2: String,
    private val value3: String,
    private val callback: Callback<ReaderInfo?>?
) : Callback<ReaderLoginResponse> {

    override fun onRespond(t: ReaderLoginResponse) {
        onLoginSuccess(t as ReaderLoginResponse)
    }

    fun onLoginSuccess(response: ReaderLoginResponse) {
        LoginManager.saveEncryptedReaderInfo(context, response.reader, response.token, response.refreshToken)
        callback?.onRespond(response.reader)
    }

    override fun onFail(error: NetworkError2) {
        callback?.onFail(error)
    }
}
