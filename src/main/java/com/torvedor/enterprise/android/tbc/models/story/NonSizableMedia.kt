/*
 * Media with one fixed link that is returned as is, ignoring the context and the thumbnail flag.
 */
package com.torvedor.enterprise.android.tbc.models.story

import android.content.Context

data class NonSizableMedia(val link: String) : MediaSealItem() {
    companion object {
        const val KEY_LINK = "link"
    }

    override fun getExpectedURL(context: Context, isThumbnailNeeded: Boolean): String {
        return link
    }
}
