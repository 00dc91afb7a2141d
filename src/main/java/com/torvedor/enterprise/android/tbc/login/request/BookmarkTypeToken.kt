/*
 * Supplies the reflected BookmarkListResponse type that Gson needs when parsing bookmark
 * responses.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse

internal class BookmarkTypeToken : TypeToken<BookmarkListResponse>()
