/*
 * Opens the comment screen for a story by swapping a new CommentFragment into the flContainer view
 * with fade animations and pushing that swap onto the back stack. The class is a function object
 * whose invoke simply forwards to the companion's showCommentDialog, so callers can pass it
 * wherever a (FragmentActivity, FragmentManager, StoryInfo) -> Int value is expected.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentActivity
import com.torvedor.enterprise.android.tbc.comment.subcomment.CommentFragment
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

class CommentDialogShower : (FragmentActivity, FragmentManager, StoryInfo) -> Int {
    override fun invoke(activity: FragmentActivity, fm: FragmentManager, story: StoryInfo): Int {
        return com.torvedor.enterprise.android.tbc.episode.request.CommentDialogShower.Companion.showCommentDialog(activity, fm, story)
    }

    companion object {
        fun showCommentDialog(activity: FragmentActivity, fm: FragmentManager, story: StoryInfo): Int {
            val commentFragment = CommentFragment.newInstance(story)
            // Because addToBackStack is called, commit returns the id of the new back stack entry,
            // named after the fragment's class.
            return fm.beginTransaction()
                    .setCustomAnimations(R.anim.general_dismiss_fadein_enter, R.anim.general_dismiss_fadein_exit, R.anim.general_dismiss_fadein_enter, R.anim.general_dismiss_fadein_exit)
                    .replace(R.id.flContainer, commentFragment)
                    .addToBackStack(commentFragment.javaClass.name)
                    .commit()
        }
    }
}
