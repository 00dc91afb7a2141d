/*
 * Wraps a Volley callback so that the activity's progress indicator can be hidden before any
 * result is passed on. Each of the three outcomes first hides progress when hideProgressOnComplete
 * is set, then forwards to the wrapped callback. If the callback is null, only the hide step runs.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class CompletionCallbackWrapper<T>(
        private val activity: BaseActivity,
        private val hideProgressOnComplete: Boolean,
        private val callback: VolleyNetworkUtil.Callback<T>?
) : VolleyNetworkUtil.Callback<T> {
    override fun onRespond(o: T) {
        if(hideProgressOnComplete)activity.hideProgress()
        callback?.onRespond(o)
    }

    override fun onFail(e: NetworkError2) {
        if(hideProgressOnComplete)activity.hideProgress()
        callback?.onFail(e)
    }

    override fun onSessionExpired(e: NetworkError2) {
        if(hideProgressOnComplete)activity.hideProgress()
        callback?.onSessionExpired(e)
    }

}
