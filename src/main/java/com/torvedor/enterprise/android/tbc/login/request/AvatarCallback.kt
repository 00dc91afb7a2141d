/*
 * Receives a parsed Avatar response and stores its avatar URL in the saved login data when the URL
 * is present. It then hands the same Avatar to an optional wrapped callback. Failures and session
 * expiry go straight to that callback, and are dropped when it is null.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.models.setting.Avatar
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import java.io.File

class AvatarCallback(private val file: File,
                      private val context: Context,
                      private val callback: VolleyNetworkUtil.Callback<Avatar>?) : VolleyNetworkUtil.Callback<Avatar> {


    override fun onRespond(response: Avatar) {
        handleAvatar(response as Avatar)
    }

    fun handleAvatar(avatar: Avatar){
        //should update login info after getting the avatar url
        val avatarUrl = avatar.avatarUrl
        // A null URL leaves the stored login data unchanged, but the avatar is still forwarded.
        if (avatarUrl != null)
            LoginManager.updateAvatarUrl(context, avatarUrl)

        callback?.onRespond(avatar)
    }

    override fun onFail(error: NetworkError2) {
        callback?.onFail(error)
    }

    override fun onSessionExpired(error: NetworkError2) {
        callback?.onSessionExpired(error)
    }
}
