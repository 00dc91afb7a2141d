/*
 * Opens the comment screen for a story by replacing the flContainer content with a new
 * CommentFragment. It uses the same fade animations for entering, exiting and back-stack pops.
 * Because the transaction is added to the back stack, commit returns that entry's identifier,
 * which is what this function returns.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.support.v4.app.FragmentManager
import com.torvedor.enterprise.android.tbc.comment.subcomment.CommentFragment
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

internal object ShowCommentFragment : (StoryInfo, FragmentManager) -> Int {
    override fun invoke(safeStory: StoryInfo, safeFragmentManager: FragmentManager): Int {
        val commentFragment = CommentFragment.newInstance(safeStory)
        return safeFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.general_dismiss_fadein_enter, R.anim.general_dismiss_fadein_exit, R.anim.general_dismiss_fadein_enter, R.anim.general_dismiss_fadein_exit)
                .replace(R.id.flContainer, commentFragment)
                .addToBackStack(commentFragment.javaClass.name)
                .commit()
    }
}
