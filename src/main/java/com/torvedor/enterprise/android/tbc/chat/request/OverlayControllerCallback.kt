/*
 * Forwards content taps, completion queries and pause or resume events from an overlay dialog to
 * the story chat fragment's chat controller. Every call goes through the nullable chatController,
 * so with no controller these events are dropped and isCompleted reports false.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.graphics.Rect
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo

internal class OverlayControllerCallback(
        private val info: StoryInfo,
        private val storyChatFragment: StoryChatFragment,
        private val action: OverlayAction,
        private val canDismiss: Boolean,
        private val rect: Rect,
        private val finishListener: OverlayDialogFragment.FinishListener
) : OverlayDialogFragment.OverlayCallback {

    /**
     * A tap on the overlay content hides the overlay rather than being passed on.
     */
    override fun onContentTapped() {
        storyChatFragment.chatController?.hideOverlay()
    }

    override fun isCompleted(): Boolean {
        return storyChatFragment.chatController?.isCompleted() ?: false
    }

    override fun onCompletionChanged(completed: Boolean) {
        storyChatFragment.chatController?.setCompleted(completed)
    }

    override fun onOverlayPaused() {
        storyChatFragment.chatController?.pause()
    }

    override fun onOverlayResumed() {
        storyChatFragment.chatController?.resume()
    }

}
