/*
 * Receives the result of a bookmark check for one story and updates the bookmark item of the
 * episode list fragment. onRespond casts the untyped result to BookmarkedStoryListCheckResponse
 * and hands it to handleResponse. A session expiry runs the base handling first, then shows the
 * common expiry title on the fragment if it still has a context.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse
import com.tbcstory.app.android.R

internal class BookmarkCheckCallback(private val storyId: String,
                                     private val fragment: StoryEpisodeListFragment,
                                     context: Context) : TBCBaseNetworkUtilCallback<Any?>() {

    override fun onRespond(result: Any?) {
        handleResponse(result as BookmarkedStoryListCheckResponse)
    }

    override fun onFail(networkError2: NetworkError2) {
    }

    override fun onSessionExpired(networkError2: NetworkError2) {
        super.onSessionExpired(networkError2)
        fragment.context?.let {
            fragment.showErrorMessage(it.getString(R.string.error_common_session_expiry_title))
        }
    }

    fun handleResponse(response: BookmarkedStoryListCheckResponse) {
        // A story id absent from the map means not bookmarked.
        val isBookmarked = response.bookmarkedMap[storyId] ?: false
        fragment.findBookmarkItem().isBookmarked = isBookmarked
    }
}
