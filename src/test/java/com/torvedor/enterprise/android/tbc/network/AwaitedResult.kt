package com.torvedor.enterprise.android.tbc.network

import android.os.Looper
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import org.robolectric.Shadows.shadowOf

/** A callback the tests hand to the app's requests, then wait on while the main looper runs. */
class AwaitedResult<T> : VolleyNetworkUtil.Callback<T> {
    private var result: Any? = null

    override fun onRespond(response: T) {
        result = response ?: "null response"
    }

    override fun onFail(error: NetworkError2) {
        result = error
    }

    override fun onSessionExpired(error: NetworkError2) {
        result = error
    }

    fun await(): Any {
        val end = System.currentTimeMillis() + 15000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result ?: "no answer"
    }
}
