/*
 * Removes the sub-comments flagged as blocked from a comment when the user's setting to show
 * blocked comments is off, and otherwise returns the input item unchanged.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.content.Context
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem

internal object BlockedCommentFilter : (Context, CommentItem) -> CommentItem {
    /**
     * 如果沒有開啟顯示封鎖留言選項，
     * 需要把被封鎖留言幫我們濾掉
     */
    override fun invoke(safeContext: Context, safeInputCommentItem: CommentItem): CommentItem {
        var resultCommentItem = safeInputCommentItem
        if (!AppPreferences.instance.getShouldShowBlockedComment(safeContext)) {
            resultCommentItem = resultCommentItem.copy(
                    subCommentList = resultCommentItem.subCommentList?.filter {
                        // Only an explicit true drops an entry, so a null blocked flag keeps it,
                        // and a null subCommentList stays null after the copy.
                        it.blocked != true
                    }
            )
        }
        return resultCommentItem
    }
}
