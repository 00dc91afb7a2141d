/*
 * Handles an overlay dialog being dismissed by disabling the story chat fragment's controls and
 * clearing its overlayDialog reference. After that, the fragment no longer points at the closed
 * dialog.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.graphics.Rect
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo

internal class OverlayDismissCallback(
        private val info: StoryInfo,
        private val storyChatFragment: StoryChatFragment,
        private val action: OverlayAction,
        private val canDismiss: Boolean,
        private val rect: Rect,
        private val finishListener: OverlayDialogFragment.FinishListener
) : OverlayDialogFragment.DismissListener {

    override fun onDismissed() {
        storyChatFragment.setControlsEnabled(false)
        storyChatFragment.overlayDialog = null
    }

}
