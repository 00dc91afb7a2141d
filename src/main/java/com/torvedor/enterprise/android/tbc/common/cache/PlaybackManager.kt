package com.torvedor.enterprise.android.tbc.common.cache

import com.torvedor.enterprise.android.tbc.common.utils.audio.AudioController

/**
 * The one player of the reader's voice messages, stopped when the reader opens another episode.
 */
object PlaybackManager {
    val player = AudioController()

    fun stop() {
        player.release()
    }
}
