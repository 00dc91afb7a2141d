/*
 * Shows story infos as bubbles and passes taps out through AdditionalInfoListener. setItems
 * replaces the whole list and redraws every row. getItemCount and onBindViewHolder both use
 * hasMore, so the row count and the position of the extra bubble always agree.
 */
package com.torvedor.enterprise.android.tbc.episode.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.torvedor.enterprise.android.tbc.episode.ui.AdditionalInfoBubbleView
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

/**
 * One AdditionalInfoBubbleView per info. Unless showAll is set, only the first MAX_SHOWN infos
 * get a bubble and one more bubble opens the whole list.
 */
open class AdditionalInfoAdapter(private val showAll: Boolean) : RecyclerView.Adapter<AdditionalInfoAdapter.BubbleViewHolder>() {

    interface AdditionalInfoListener {
        fun onInfoClick(label: String, value: String?, position: Int)
        fun onMoreClick(additionalInfoList: List<StoryInfo.AdditionalInfo>)
    }

    var listener: AdditionalInfoListener? = null
    private val items = ArrayList<StoryInfo.AdditionalInfo>()

    fun setItems(list: List<StoryInfo.AdditionalInfo>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * True only when the list is capped: five infos with showAll false give true, while three
     * infos fit and give false.
     */
    private fun hasMore() = !showAll && items.size > MAX_SHOWN

    /**
     * Five infos without showAll give 3 + 1 = 4 rows, with the last one the extra bubble; three or
     * fewer infos, or showAll, give one row per info.
     */
    override fun getItemCount(): Int = if (hasMore()) MAX_SHOWN + 1 else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BubbleViewHolder(AdditionalInfoBubbleView(parent.context, null, 0))

    override fun onBindViewHolder(holder: BubbleViewHolder, position: Int) {
        val bubble = holder.bubble
        // The bubble's info listener is cleared so a recycled info bubble does not also report an
        // info tap; the tap goes to onMoreClick with the full list, including infos not shown.
        if (hasMore() && position == MAX_SHOWN) {
            bubble.additionalInfoBubbleViewListener = null
            bubble.tvContent.setText(R.string.story_additional_info_more)
            bubble.setOnClickListener { listener?.onMoreClick(items) }
        } else {
            bubble.additionalInfo = items[position]
            // The bound position is captured here, so onInfoClick gets the index in the full list.
            bubble.additionalInfoBubbleViewListener = object : AdditionalInfoBubbleView.AdditionalInfoBubbleViewListener {
                override fun onAdditionalInfoClick(string: String, string2: String?) {
                    listener?.onInfoClick(string, string2, position)
                }
            }
        }
    }

    class BubbleViewHolder(val bubble: AdditionalInfoBubbleView) : RecyclerView.ViewHolder(bubble)

    companion object {
        const val MAX_SHOWN = 3
    }
}
