/*
 * Handles the outcome of posting a comment that the fragment's adapter already shows as a pending
 * item. On success the pending item is replaced by the returned comments, filtered through
 * filterBlocked, and the list scrolls to the latest comment. On failure an error dialog appears
 * and the pending item is kept but marked ERROR. On session expiry the input is locked behind the
 * input blocker and the keyboard is hidden.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.content.Context
import android.view.View
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.models.comment.PendingCommentItem
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.tbcstory.app.android.R

internal class CommentPostCallback(
    private val context: Context,
    @Suppress("unused")
    private val content: String,
    private val fragment: CommentFragment,
    private val pendingItem: PendingCommentItem
) : TBCBaseNetworkUtilCallback<Any?>() {
    override fun onRespond(bean: Any?) {
        val data = bean as CommentAPIData
        updateComments(data)
    }

    private fun updateComments(data: CommentAPIData) {
        // The placeholder is removed before the real comments are added, so the posted comment is
        // not listed twice.
        fragment.adapter.removePendingItem(pendingItem)
        fragment.adapter.addComment(fragment.filterBlocked(data.storyCommentList))

        // The position is read after addComment so that it counts the comments just added.
        val position = fragment.adapter.latestCommentPosition
        fragment.rvComment.scrollToPosition(position)
    }

    override fun onFail(e: NetworkError2) {
        fragment.showErrorDialog(e)
        fragment.adapter.updatePendingItemState(pendingItem, PendingCommentItem.State.ERROR)
    }

    override fun onSessionExpired(e: NetworkError2) {
        // The base handling runs first, before this class changes the fragment's UI.
        super.onSessionExpired(e)

        val errorMessage = context.getString(R.string.error_common_session_expiry_title)
        fragment.showErrorMessage(errorMessage)

        // Focus moves from the input field to the now visible blocker, so no further text can be
        // typed until the session is restored.
        with(fragment) {
            getInputField().clearFocus()
            getInputBlocker().visibility = View.VISIBLE
            getInputBlocker().requestFocus()
            activity?.let { ua ->
                DeviceUtils.hideKeyboardFromFocus(ua)
            }
        }
    }

}
