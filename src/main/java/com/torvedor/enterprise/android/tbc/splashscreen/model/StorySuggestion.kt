/*
 * Holds a suggested story's title, author and background URL as mutable, optional, serializable
 * fields.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.model

import java.io.Serializable

data class StorySuggestion(
        var storyTitle: String? = null,
        var author: String? = null,
        var backgroundUrl: String? = null
) : Serializable
