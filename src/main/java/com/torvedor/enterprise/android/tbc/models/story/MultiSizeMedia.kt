/*
 * Holds file variants keyed by MediaSize and picks one for display. A thumbnail request gets
 * THUMBNAIL; otherwise it gets the size DisplayHelper reports, with MEDIUM for any other size.
 * getUrlForDisplay uses that choice and falls back when its URL is empty.
 */
package com.torvedor.enterprise.android.tbc.models.story

import android.content.Context
import com.torvedor.enterprise.android.tbc.common.utils.ui.display.DisplayHelper

data class MultiSizeMedia(
    private val mediaImageMap: HashMap<MediaSize, FileInfo>
) : StorySceneMediaSealItem() {

    /**
     * This map is mutable, so a replaced map changes what every later lookup returns.
     */
    var mediaSizeNFileInfoMap = mediaImageMap

    override fun getUrlForDisplay(context: Context, isThumbnailNeeded: Boolean): String {
        return if (isThumbnailNeeded) {
            mediaSizeNFileInfoMap[MediaSize.THUMBNAIL]?.url ?: ""
        } else {
            getFileInfoForDisplay(context, isThumbnailNeeded)?.url ?: ""
        }.let { url ->
            // Fall back to any available size when the preferred one has no URL
            if (url.isEmpty()) {
                // HashMap order is unspecified, so the fallback entry is not fixed; an empty map
                // gives an empty string.
                mediaSizeNFileInfoMap.values.firstOrNull()?.url ?: ""
            } else {
                url
            }
        }
    }

    override fun getFileInfoForDisplay(context: Context, isThumbnailNeeded: Boolean): FileInfo? {
        return if (isThumbnailNeeded) {
            mediaSizeNFileInfoMap[MediaSize.THUMBNAIL]
        } else {
            when (DisplayHelper.Companion.getMediaSize(context)) {
                MediaSize.SMALL -> mediaSizeNFileInfoMap[MediaSize.SMALL]
                MediaSize.LARGE -> mediaSizeNFileInfoMap[MediaSize.LARGE]
                else -> mediaSizeNFileInfoMap[MediaSize.MEDIUM]
            }
        }
    }
}
