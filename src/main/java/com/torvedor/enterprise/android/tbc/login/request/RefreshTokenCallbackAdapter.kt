package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderRefreshTokenResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback

/**
 * Turns the refresh-token response into a TokenRefreshCallback result: the new access token first,
 * then the new refresh token. A body missing either token counts as a failed refresh.
 */
class RefreshTokenCallbackAdapter(
    private val context: Context,
    private val callback: LoginManager.TokenRefreshCallback?
) : Callback<ReaderRefreshTokenResponse> {

    override fun onRespond(response: ReaderRefreshTokenResponse) {
        val accessToken = response.token
        val refreshToken = response.refreshToken
        if (accessToken != null && refreshToken != null) {
            callback?.onRefreshTokenSuccess(accessToken, refreshToken)
        } else {
            callback?.onRefreshTokenFailed(NetworkError2.UnknownError("refresh token response without tokens"))
        }
    }

    override fun onFail(error: NetworkError2) {
        callback?.onRefreshTokenFailed(error)
    }

    // A rejected refresh token ends the session: the failure goes back to the auto-login caller.
    override fun onSessionExpired(error: NetworkError2) {
        callback?.onRefreshTokenFailed(error)
    }
}
