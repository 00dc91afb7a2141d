package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderLoginResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback

/**
 * Callback for Facebook login: the body has the same shape as a phone login, so the reader and
 * tokens are saved the same way before the reader is passed on.
 */
class FacebookCallback(
    private val context: Context,
    private val callback: Callback<ReaderInfo?>?
) : Callback<ReaderLoginResponse> {

    override fun onRespond(response: ReaderLoginResponse) {
        LoginManager.saveEncryptedReaderInfo(context, response.reader, response.token, response.refreshToken)
        callback?.onRespond(response.reader)
    }

    override fun onFail(error: NetworkError2) {
        callback?.onFail(error)
    }

    override fun onSessionExpired(error: NetworkError2) {
        callback?.onSessionExpired(error)
    }
}
