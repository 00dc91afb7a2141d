package com.torvedor.enterprise.android.tbc.bookmark.toggle

import android.content.Context
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback

/**
 * Adds a story to the reader's bookmarks from the reader's ending buttons; the callback hears
 * whether the server took it.
 */
object BookmarkManager {
    interface BookmarkCallBack {
        fun onResult(success: Boolean)
    }

    fun addBookmark(context: Context, storyId: String, callback: BookmarkCallBack) {
        LoginManager.updateStoryBookmark(context, true, storyId, object : TBCBaseNetworkUtilCallback<Any?>() {
            override fun onRespond(response: Any?) {
                callback.onResult(true)
            }

            override fun onFail(networkError2: NetworkError2) {
                callback.onResult(false)
            }
        })
    }
}
