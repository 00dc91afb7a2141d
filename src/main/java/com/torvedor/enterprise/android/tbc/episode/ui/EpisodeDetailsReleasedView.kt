/*
 * Inflates the released-story header and fills it from a StoryInfo in setData. The info bubbles
 * come from an AdditionalInfoAdapter laid out in a horizontal row. The click setters only forward
 * taps to the caller. The adapter reads its listener at tap time, so the bubble listener can be
 * set before or after setData.
 */
package com.torvedor.enterprise.android.tbc.episode.ui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper
import com.torvedor.enterprise.android.tbc.episode.adapter.AdditionalInfoAdapter
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

/**
 * Header card of a released story: titles, description, comment count and the info bubbles.
 */
class EpisodeDetailsReleasedView(context: Context) : LinearLayout(context) {
    private val tvBookName: TextView
    private val tvAuthorName: TextView
    private val tvDesc: TextView
    private val tvCommentCount: TextView
    private val rvAdditionalInfo: RecyclerView
    /**
     * Built with showAll false, so a long info list is cut to MAX_SHOWN bubbles plus one bubble
     * that opens the rest.
     */
    private val additionalInfoAdapter = AdditionalInfoAdapter(false)

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_episode_details_released, this, true)
        tvBookName = findViewById(R.id.tvBookName)
        tvAuthorName = findViewById(R.id.tvAuthorName)
        tvDesc = findViewById(R.id.tvDesc)
        tvCommentCount = findViewById(R.id.tvCommentCount)
        rvAdditionalInfo = findViewById(R.id.rvAdditionalInfo)
        // Horizontal and not reversed, so the first info is at the start of the row.
        rvAdditionalInfo.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvAdditionalInfo.adapter = additionalInfoAdapter
    }

    fun setAdditionalInfoBubblesClickListener(listener: AdditionalInfoAdapter.AdditionalInfoListener) {
        additionalInfoAdapter.listener = listener
    }

    fun setOnCommentCountClickListener(listener: () -> Unit) {
        tvCommentCount.setOnClickListener { listener() }
    }

    fun setOnDescriptionClickListener(listener: (String) -> Unit) {
        tvDesc.setOnClickListener { listener(tvDesc.text.toString()) }
    }

    /**
     * Can be called again with new data: every field, the bubble list included, is overwritten.
     */
    fun setData(storyInfo: StoryInfo) {
        TextViewHelper.setTextOrPlaceholder(tvBookName, storyInfo.storyName)
        TextViewHelper.setTextOrPlaceholder(tvAuthorName, storyInfo.author)
        TextViewHelper.setTextOrPlaceholder(tvDesc, storyInfo.description)
        // The count comes already formatted with its unit from StoryInfo and is placed into the
        // common_count_comment string.
        tvCommentCount.text = context.getString(R.string.common_count_comment, storyInfo.getTotalCommentCountWithUnit(context))
        // A null info list clears the bubbles instead of leaving those of an earlier story.
        additionalInfoAdapter.setItems(storyInfo.additionalInfoList ?: emptyList<StoryInfo.AdditionalInfo>())
    }
}
