/*
 * Wraps a network callback so that the activity's progress indicator is hidden, when asked, before
 * each outcome is forwarded. Response, failure and session expiry all take the same two steps.
 * When the inner callback is null, only the progress indicator is hidden.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

class HideLoadingCallback<T>(
        private val baseActivity: BaseActivity,
        private val shouldHideProgress: Boolean,
        private val callback: VolleyNetworkUtil.Callback<T>?) : VolleyNetworkUtil.Callback<T> {

    override fun onRespond(response: T) {
        if (shouldHideProgress) {
            baseActivity.hideProgress()
        }
        callback?.onRespond(response)
    }

    override fun onFail(error: NetworkError2) {
        if (shouldHideProgress) {
            baseActivity.hideProgress()
        }
        callback?.onFail(error)
    }

    override fun onSessionExpired(error: NetworkError2) {
        if (shouldHideProgress) {
            baseActivity.hideProgress()
        }
        callback?.onSessionExpired(error)
    }
}
