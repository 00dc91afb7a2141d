/*
 * Used as a function on an EdgeItemDecoration.DecorationGroup, it adds one space sized by
 * general_padding_5dp, resolved to pixels through the RecyclerView's resources on each call.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import android.support.v7.widget.RecyclerView
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration
import com.tbcstory.app.android.R

internal class CommentPaddingAction(private val view: RecyclerView) :
    (EdgeItemDecoration.DecorationGroup) -> Unit {

    override fun invoke(decorationGroup: EdgeItemDecoration.DecorationGroup) {
        applyPadding(decorationGroup)
    }

    private fun applyPadding(decorationGroup: EdgeItemDecoration.DecorationGroup) {
        decorationGroup.addSpace(view.context.resources.getDimensionPixelSize(R.dimen.general_padding_5dp))
    }

}
