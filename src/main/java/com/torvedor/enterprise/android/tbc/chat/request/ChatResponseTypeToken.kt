/*
 * Declares the bookmark check response type as a TypeToken subclass so Gson can read its generic
 * type at runtime.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse

class ChatResponseTypeToken: TypeToken<BookmarkedStoryListCheckResponse>()
