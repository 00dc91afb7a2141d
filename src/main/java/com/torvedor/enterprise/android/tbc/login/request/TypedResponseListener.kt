package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class TypedResponseListener(callback: VolleyNetworkUtil.Callback?) :
    Response.Listener<String> {
    private var callback: VolleyNetworkUtil.Callback? = null

    init {
        this.callback = callback
    }

    /**
     * A null response calls neither onRespond nor onFail.
     */
    override fun onResponse(response: String?) {
        VolleyNetworkUtil.getNetworkLog().log("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.getNetworkLog().log("VolleyNetworkUtil json >>> $response")
        VolleyNetworkUtil.getNetworkLog().log("==================================End Response==================================")
        if (response != null) {
            // The try also wraps onRespond, so an exception thrown by the callback is reported as
            // onFail(UnknownError).
            try {
                val t =
                    VolleyNetworkUtil.getStoryGson().fromJson<CommentAPIData>(response, CommentListTypeToken().type)
                if (callback != null) {
                    callback!!.onRespond(t)
                }
            } catch (e: Exception) {
                VolleyNetworkUtil.getNetworkLog().logException(e)

                if (callback != null) {
                    callback!!.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }
}
