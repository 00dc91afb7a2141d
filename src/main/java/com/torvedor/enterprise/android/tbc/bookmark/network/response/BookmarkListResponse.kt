package com.torvedor.enterprise.android.tbc.bookmark.network.response

import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.models.bookmark.BookmarkItem
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo

/**
 * The reader's bookmarks, newest first as the server sends them.
 */
data class BookmarkListResponse(
    @SerializedName("bookmarkList")
    var bookmarkList: List<BookmarkItem>? = null
) {
    /**
     * The bookmarked stories; items without a story are left out.
     */
    fun toStoryList(): List<StoryInfo> = bookmarkList.orEmpty().mapNotNull { it.story }
}
