/*
 * Handles a parsed ProfileInfo by saving its simpleReader into the login data when present. It
 * then forwards that reader, possibly null, to an optional callback. Failures are forwarded
 * unchanged, while session expiry first runs the base class handling and then notifies the
 * callback.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class ProfileCallback(private val context: Context,
                               private val callback: VolleyNetworkUtil.Callback<ReaderInfo?>?) : TBCBaseNetworkUtilCallback<ProfileInfo>() {

    /**
     * The response must be non-null; a null ProfileInfo makes the cast throw before anything is
     * saved or forwarded.
     */
    override fun onRespond(response: ProfileInfo?) {
        handleProfile(response as ProfileInfo)
    }

    fun handleProfile(profile: ProfileInfo){
        //should update login info after getting the profile data
        val simpleReader = profile.simpleReader
        if (simpleReader != null)
            LoginManager.saveReaderInfo(context, simpleReader)

        callback?.onRespond(simpleReader)
    }

    override fun onFail(error: NetworkError2) {
        callback?.onFail(error)
    }

    override fun onSessionExpired(error: NetworkError2) {
        super.onSessionExpired(error)
        callback?.onSessionExpired(error)
    }

}
