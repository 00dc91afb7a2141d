/*
 * Handles the result of reporting a comment. On a response it looks only at the first comment
 * returned; if the server marks it blocked and the user's preference hides blocked comments, it is
 * removed from the adapter by uuid. The success message is then shown either way. Failures show an
 * error dialog, and session expiry shows the expiry message after the base handling.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.content.Context
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.tbcstory.app.android.R

internal class CommentReportCallback(
        private val context: Context,
        private val fragment: CommentFragment,
        private val storyId: String?,
        private val commentId: String?
) : VolleyNetworkUtil.Callback<Any?> {

    override fun onRespond(bean: Any?) {
        val data = bean as CommentAPIData
        handleReportResult(data)
    }

    private fun handleReportResult(data: CommentAPIData) {
        // An empty list skips the removal, but the success message below is still shown.
        data.storyCommentList.firstOrNull()?.let { comment ->
            val isSensitiveContentVisible =
                AppPreferences.instance.getShouldShowBlockedComment(context)
            if (comment.blocked == true && !isSensitiveContentVisible) {
                // A blocked comment without a uuid cannot be matched in the adapter and stays
                // visible.
                comment.uuid?.let { commentId ->
                    fragment.adapter.removeComment(commentId)
                }
            }
        }

        // Show message if comment report has succeeded
        if (fragment.context != null) {
            // Fragment.getString throws when the fragment is not attached, so the context check is
            // needed before reading the string.
            val successMessage = fragment.getString(R.string.comment_report_success_title)
            fragment.showMessage(successMessage)
        }
    }

    override fun onFail(e: NetworkError2) {
        fragment.showErrorDialog(e)
    }

    override fun onSessionExpired(e: NetworkError2) {
        super.onSessionExpired(e)
        // Same guard as above: a detached fragment gets no message.
        if (fragment.context != null) {
            val errorMessage = fragment.getString(R.string.error_common_session_expiry_title)
            fragment.showErrorMessage(errorMessage)
        }
    }

}
