/*
 * Sealed base for media that resolve a URL; by default the result is an empty string.
 */
package com.torvedor.enterprise.android.tbc.models.story

import android.content.Context
import java.io.Serializable

sealed class MediaSealItem : Serializable {
    open fun getExpectedURL(context: Context, isThumbnailNeeded: Boolean = false): String = ""
}
