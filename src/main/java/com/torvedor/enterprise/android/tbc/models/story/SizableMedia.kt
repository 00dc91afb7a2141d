/*
 * Resolves a URL from a MediaSize-to-URL map. It returns THUMBNAIL when asked; otherwise it uses
 * the size DisplayHelper reports, with MEDIUM for any other size.
 */
package com.torvedor.enterprise.android.tbc.models.story

import android.content.Context
import com.torvedor.enterprise.android.tbc.common.utils.ui.display.DisplayHelper

data class SizableMedia(val sizeMap: HashMap<MediaSize, String>) : MediaSealItem() {
    override fun getExpectedURL(context: Context, isThumbnailNeeded: Boolean): String {
        return (if (isThumbnailNeeded) {
            sizeMap[MediaSize.THUMBNAIL]
        } else {
            when (DisplayHelper.Companion.getMediaSize(context)) {
                MediaSize.SMALL -> sizeMap[MediaSize.SMALL]
                MediaSize.LARGE -> sizeMap[MediaSize.LARGE]
                else -> sizeMap[MediaSize.MEDIUM]
            }
        } ?: "").let { url ->
            // Fall back to any available size when the preferred one is missing or empty
            if (url.isEmpty()) {
                // This takes the first value in the unspecified HashMap order. An empty map gives
                // an empty string.
                sizeMap.values.firstOrNull() ?: ""
            } else {
                url
            }
        }
    }
}
