/*
 * Handles agreement on the warning dialog shown before a story download. onAgree first stores that
 * the warning was shown for this story's uuid, then asks the action handler's fragment to download
 * the scene content for the story at the given position.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.episode.fragment.EpisodeActionHandler
import com.torvedor.enterprise.android.tbc.episode.helper.StoryPrefs
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.warning.dialog.WarningDialogFragment

class StoryDownloadConfirmListener (private val listener: EpisodeActionHandler, private val context: Context,
                                    private val info: StoryInfo, private val position: Int): WarningDialogFragment.WarningDialogListener {
    override fun onAgree() {
        StoryPrefs.INSTANCE.setStoryWarningShown(context, info.uuid, true)

        listener.fragment.downloadSceneContent(info, position)
    }
}
