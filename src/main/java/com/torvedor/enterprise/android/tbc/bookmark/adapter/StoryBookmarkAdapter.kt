/*
 * Adapter that keeps its own copy of the story list and binds each story to a row view. Every
 * position has the same view type, fixed by the constructor, so one adapter shows only one kind of
 * row. Taps pass the holder's adapter position as read at tap time, not at bind time, so rows
 * shifted by removeStory report their current place.
 */
package com.torvedor.enterprise.android.tbc.bookmark.adapter

import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torvedor.enterprise.android.tbc.base.adapter.BaseRecyclerAdapter
import com.torvedor.enterprise.android.tbc.bookmark.ui.HistoryItemView
import com.torvedor.enterprise.android.tbc.bookmark.ui.HistoryMoreItemView
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

/**
 * Rows of the reading list. Item type 1 gives rows with the "more" icon, which opens the item
 * menu; any other type gives plain history rows.
 */
class StoryBookmarkAdapter(private val itemType: Int) : BaseRecyclerAdapter<StoryBookmarkAdapter.StoryViewHolder>() {

    interface OnStoryClickListener {
        fun onStoryClick(info: StoryInfo, position: Int)
        fun onMoreClick(position: Int, info: StoryInfo)
    }

    var listener: OnStoryClickListener? = null

    /**
     * Filled by copying in replaceStories, so later changes to the caller's list do not reach the
     * adapter.
     */
    private val stories: MutableList<StoryInfo> = ArrayList()

    /** A null list empties the adapter. */
    fun replaceStories(list: List<StoryInfo>?) {
        stories.clear()
        list?.let { stories.addAll(it) }
        notifyDataSetChanged()
    }

    fun removeStory(position: Int) {
        // Out-of-range positions are ignored; with 3 stories, removing 3 or -1 changes nothing.
        if (position in stories.indices) {
            stories.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun getItemCount(): Int = stories.size

    /**
     * Same type for every row, so onCreateViewHolder receives itemType as its viewType.
     */
    override fun getItemViewType(position: Int): Int = itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        // HistoryMoreItemView must itself be a HistoryItemView, since both go into
        // StoryViewHolder.
        val view = if (viewType == 1) HistoryMoreItemView(parent.context) else HistoryItemView(parent.context)
        // The row fills the list width and wraps its height; the params are set here because the
        // views are built in code.
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return StoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        val info = stories[position]
        holder.rowView.apply {
            tvBookName.text = info.storyName
            // Bookmark rows show the newest episode; history rows the one last read.
            tvStatus.text = if (itemType == 1) info.lastEpisode?.title
                    else DatabaseHelper.companion.getOrCreate(context).getLastEpisodeName(info.uuid)
            // Loads the cover and shows a flat placeholder colour until it arrives;
            // DiskCacheStrategy.ALL keeps the image on disk for later binds.
            Glide.with(context)
                .load(info.image?.getExpectedURL(context))
                .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.colorImagePlaceHolder)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivStoryCover)
            // The listeners are set again on every bind, replacing those of the row's previous
            // story.
            setOnClickListener { listener?.onStoryClick(info, holder.adapterPosition) }
            (this as? HistoryMoreItemView)?.ivMore?.setOnClickListener {
                listener?.onMoreClick(holder.adapterPosition, info)
            }
        }
    }

    class StoryViewHolder(val rowView: HistoryItemView) : RecyclerView.ViewHolder(rowView)
}
