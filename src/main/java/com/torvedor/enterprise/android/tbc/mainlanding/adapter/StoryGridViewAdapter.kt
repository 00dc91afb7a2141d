/*
 * Feeds a RecyclerView grid from a private copy of the story list, plus an optional footer row at
 * the end. Callers push data with replaceStories or updateStory and switch loadMoreNeeded or
 * footerVisible; each change calls a notify method so the grid rebinds. getItemCount and
 * getItemViewType both depend on hasFooter, so positions below stories.size are stories and the
 * one position after them is the footer. A tap on a story cell hands the listener that story and
 * its current adapter position.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

/**
 * The story grid: one cell per story (cover through Glide, name), then one full-row footer while
 * more stories are loading or the footer is asked for.
 */
class StoryGridViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnStoryClickListener {
        fun onStoryClick(story: StoryInfo, position: Int)
    }

    var listener: OnStoryClickListener? = null

    private val stories = ArrayList<StoryInfo>()

    /**
     * Shows the loading footer below the stories.
     */
    var loadMoreNeeded = false
        set(value) {
            field = value
            // The whole list is refreshed because the footer row appears or disappears at the end,
            // which changes the item count by one.
            notifyDataSetChanged()
        }

    /**
     * Keeps a footer row below the stories even when nothing is loading.
     */
    var footerVisible = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Returns a copy, so callers cannot change the adapter's list without a notify call.
     */
    fun getStories(): List<StoryInfo> = ArrayList(stories)

    fun hasStories() = stories.isNotEmpty()

    fun replaceStories(newStories: List<StoryInfo>) {
        stories.clear()
        stories.addAll(newStories)
        notifyDataSetChanged()
    }

    /**
     * Replaces the story with the same uuid, if it is shown.
     */
    fun updateStory(story: StoryInfo) {
        // Matches by uuid, so a new object for the same story replaces the old one. With no match,
        // nothing changes and nothing is notified.
        val index = stories.indexOfFirst { it.uuid == story.uuid }
        if (index >= 0) {
            stories[index] = story
            // Only the changed cell rebinds, not the whole grid.
            notifyItemChanged(index)
        }
    }

    private fun hasFooter() = loadMoreNeeded || footerVisible

    /**
     * Example: 10 stories with loadMoreNeeded on gives 11 items, and position 10 is the footer;
     * with both flags off it gives 10.
     */
    override fun getItemCount() = stories.size + if (hasFooter()) 1 else 0

    override fun getItemViewType(position: Int) = if (position < stories.size) TYPE_STORY else TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_STORY) {
            StoryViewHolder(inflater.inflate(R.layout.view_story_grid_item, parent, false))
        } else {
            FooterViewHolder(inflater.inflate(R.layout.view_story_grid_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StoryViewHolder -> {
                val story = stories[position]
                holder.nameView.text = story.storyName ?: ""
                // A story with no image falls back to an empty URL rather than null.
                val imageUrl = story.image?.getExpectedURL(holder.itemView.context, true) ?: ""
                Glide.with(holder.itemView.context)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.coverView)
                holder.itemView.setOnClickListener {
                    // adapterPosition is read at tap time, not at bind time, so it follows later
                    // moves of the cell; RecyclerView reports NO_POSITION (-1) while the cell is
                    // being removed.
                    listener?.onStoryClick(story, holder.adapterPosition)
                }
            }
            is FooterViewHolder -> {
                // INVISIBLE rather than GONE keeps the footer's height when footerVisible shows
                // the row while nothing is loading.
                holder.loadingView.visibility = if (loadMoreNeeded) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    class StoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: ImageView = view.findViewById(R.id.ivStoryGridCover)
        val nameView: TextView = view.findViewById(R.id.tvStoryGridName)
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadingView: View = view.findViewById(R.id.pbStoryGridLoading)
    }

    companion object {
        private const val TYPE_STORY = 0
        private const val TYPE_FOOTER = 1
    }
}
