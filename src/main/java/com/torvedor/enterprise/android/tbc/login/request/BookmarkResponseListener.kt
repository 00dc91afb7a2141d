/*
 * Turns a raw Volley string body into a BookmarkListResponse using the shared story Gson, then
 * hands it to an optional callback. SendRequestAction3 installs it as the success listener for its
 * bookmark request.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.android.volley.Response
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.Callback
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.networkLog
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.storyGson

class BookmarkResponseListener(
        private val mCallback: Callback<BookmarkListResponse>?
) : Response.Listener<String> {

    override fun onResponse(response: String?) {
        networkLog.debug("==================================Start Response==================================\n\n")
        networkLog.debug("VolleyNetworkUtil json >>> $response")
        networkLog.debug("==================================End Response==================================")

        // A null body ends here: neither onRespond nor onFail is called.
        response?.let {
            try {
                // onRespond sits inside the try, so an exception thrown by the callback itself is
                // also logged and reported as UnknownError.
                val bookmarkResponse = storyGson.fromJson<BookmarkListResponse>(it, BookmarkTypeToken().type)
                mCallback?.onRespond(bookmarkResponse)
            } catch (e: Exception) {
                networkLog.logThrowable(e)
                mCallback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
