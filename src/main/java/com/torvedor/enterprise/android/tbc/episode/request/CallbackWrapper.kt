/*
 * Wraps a request callback so that the activity's progress indicator is dismissed before any
 * result reaches the wrapped callback. Success, failure and session expiry each hide progress
 * first when shouldHideProgress is set, then forward the same argument unchanged. With a null
 * inner callback, progress is still hidden and nothing else happens.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

class CallbackWrapper<T>(private val activity: BaseActivity, private val shouldHideProgress: Boolean, private val callback: VolleyNetworkUtil.Callback<T>?) : VolleyNetworkUtil.Callback<T> {

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    override fun onRespond(response: T) {
        if (shouldHideProgress) {
            activity.hideProgress()
        }
        callback?.onRespond(response)
    }

    override fun onFail(e: NetworkError2) {
        if (shouldHideProgress) {
            activity.hideProgress()
        }
        callback?.onFail(e)
    }

    override fun onSessionExpired(e: NetworkError2) {
        if (shouldHideProgress) {
            activity.hideProgress()
        }
        callback?.onSessionExpired(e)
    }
}
