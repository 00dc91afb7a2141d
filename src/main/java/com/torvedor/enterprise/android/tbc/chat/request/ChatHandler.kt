package com.torvedor.enterprise.android.tbc.chat.request

import com.torvedor.enterprise.android.tbc.common.cache.PlaybackManager

/**
 * The chat scene's side of an open overlay: whether the overlay holds the controls, whether its
 * content has been seen to the end, and the voice playback that pauses while it shows.
 */
class ChatHandler {
    private var active = false
    private var completed = false

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isActive(): Boolean = active

    fun isCompleted(): Boolean = completed

    fun setCompleted(completed: Boolean) {
        this.completed = completed
    }

    fun hideOverlay() {
        completed = true
    }

    fun pause() {
        PlaybackManager.player.pause()
    }

    fun resume() {
        PlaybackManager.player.resume()
    }
}
