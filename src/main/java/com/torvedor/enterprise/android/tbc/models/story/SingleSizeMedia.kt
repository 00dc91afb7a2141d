/*
 * Scene media with one FileInfo. Both overrides ignore the context and the thumbnail flag, so
 * thumbnail requests get this same file and URL.
 */
package com.torvedor.enterprise.android.tbc.models.story

import android.content.Context

data class SingleSizeMedia(
    private val info: FileInfo
) : StorySceneMediaSealItem() {

    private val oneSizeMediaInfo = info

    override fun getUrlForDisplay(context: Context, isThumbnailNeeded: Boolean): String {
        return oneSizeMediaInfo.url
    }

    override fun getFileInfoForDisplay(context: Context, isThumbnailNeeded: Boolean): FileInfo {
        return oneSizeMediaInfo
    }
}
