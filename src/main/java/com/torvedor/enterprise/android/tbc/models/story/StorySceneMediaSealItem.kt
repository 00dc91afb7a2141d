/*
 * Sealed base for story scene media. By default the URL is empty, the FileInfo is null and the
 * thumbnail flag is false.
 */
package com.torvedor.enterprise.android.tbc.models.story

import android.content.Context
import java.io.Serializable

sealed class StorySceneMediaSealItem : Serializable {
    open fun getUrlForDisplay(context: Context, isThumbnailNeeded: Boolean = false): String = ""
    open fun getFileInfoForDisplay(
        context: Context,
        isThumbnailNeeded: Boolean = false
    ): FileInfo? = null
}
