/*
 * Serializable episode record of its metadata, ordered scenes and closing author text bubbles.
 */
package com.torvedor.enterprise.android.tbc.models.chat

import java.io.Serializable

data class Episode(
    var name: String?,

    var number: String?,

    var coverImage: String?,

    var scenes: Array<Scene>,

    var episodeEndingText: String?,

    var signaturePath: String?,

    var authorText: Array<EndingTextBubble>
) : Serializable
