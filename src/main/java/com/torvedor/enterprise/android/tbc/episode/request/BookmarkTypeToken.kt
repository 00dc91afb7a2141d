/*
 * Gives Gson the BookmarkedStoryListCheckResponse type for BookmarkResponseListener's parsing.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse

class BookmarkTypeToken : TypeToken<BookmarkedStoryListCheckResponse>()
