/*
 * Supplies a RecyclerView with story rows whose arrangement depends on the mode passed to
 * updateStories. HISTORY mode shows only the stories. CATEGORY mode also inserts one banner-ad row
 * and, while isLoadMoreNeeded is true, a loading row at the end. getItemCount and getItemViewType
 * derive the rows from the story count and that flag, and StoryViewHolder maps an adapter position
 * back to a story index by skipping the ad slot. Story taps go to clickListener along with that
 * story index.
 */
package com.torvedor.enterprise.android.tbc.bookmark.adapter

import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.torvedor.enterprise.android.tbc.base.adapter.BaseRecyclerAdapter
import com.torvedor.enterprise.android.tbc.bookmark.ui.StoryListItemView
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R
import kotlin.properties.Delegates

class BookmarkAdapter2 : BaseRecyclerAdapter<BookmarkAdapter2.BaseViewHolder>() {

    companion object {
        enum class ViewType {
            HISTORY,
            CATEGORY
        }
    }

    var clickListener: StoryClickListener? = null

    /**
     * The whole list is refreshed only when the flag actually changes value, since it adds or
     * removes the loading row and can move the ad.
     */
    var isLoadMoreNeeded: Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind()
    }

    // View types: 0 = story, 1 = loading footer, 2 = banner ad
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val context = parent.context
        // Any type other than 0, 1 or 2 throws, so getItemViewType must only return these three.
        return when (viewType) {
            0 -> StoryViewHolder(StoryListItemView(context))
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                LoadingViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_loading_banner_ads, parent, false).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                AdViewHolder(view)
            }
            else -> throw IllegalStateException("Impossible Happen")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (viewType) {
            ViewType.HISTORY -> 0
            ViewType.CATEGORY -> when {
                // In CATEGORY mode, the ad follows the first two stories, or the only story when
                // the loader follows it. The last row is the loader when more items are loading.
                // For example, 5 stories with loading gives 7 rows: stories at 0–1, the ad at 2,
                // stories at 3–5, and the loader at 6.
                isLoadMoreNeeded && position == itemCount - 1 -> 1
                // With one story and the loader there are three rows: the story at 0, the ad at
                // min(2, 1) = 1, and the loader at 2.
                position == minOf(2, storyCount) -> 2
                else -> 0
            }
        }
    }

    /**
     * No rows are produced without stories, even when isLoadMoreNeeded is true. In HISTORY mode
     * the loading flag and the ad are ignored.
     */
    override fun getItemCount(): Int = if (hasStories) {
        when (viewType) {
            ViewType.HISTORY -> storyCount
            ViewType.CATEGORY -> storyCount + loadingCount + bannerCount
        }
    } else {
        0
    }

    /**
     * HISTORY until updateStories sets it; every view-type and count calculation reads it.
     */
    private var viewType: ViewType = ViewType.HISTORY

    /**
     * The adapter keeps its own list and copies the incoming elements into it, so the caller's
     * list object is not held.
     */
    private var stories: MutableList<StoryInfo> = ArrayList()

    private val hasStories: Boolean
        get() = storyCount > 0

    private val storyCount: Int
        get() = stories.size

    private val loadingCount: Int
        get() = if (isLoadMoreNeeded) 1 else 0

    /**
     * Two stories alone, or one story plus the loader, earn the ad; a single story without loading
     * gets no ad and has a count of 1.
     */
    private val bannerCount: Int
        get() = if (storyCount + loadingCount >= 2) 1 else 0

    /**
     * Replaces all stories and the mode together and refreshes every row; the loading flag is left
     * as it was.
     */
    fun updateStories(viewType: ViewType, storyHistoryList: List<StoryInfo>) {
        this.viewType = viewType

        stories.clear()
        stories.addAll(storyHistoryList)

        notifyDataSetChanged()
    }

    /**
     * Positions from 2 onward sit after the ad slot, so one is subtracted; for example, adapter
     * position 3 maps to story index 2. When there is one story, the ad is at 1 but the story is
     * at 0, so the offset stays correct.
     */
    private fun getCategoryOffset(pos: Int): Int {
        return if (pos - 2 >= 0) 1 else 0
    }

    abstract inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind()
    }

    inner class StoryViewHolder(private val storyView: StoryListItemView) : BaseViewHolder(storyView) {
        override fun bind() {
            // The story index is computed at bind time, and the click handler below reports that
            // index rather than the adapter position.
            val storyAdapterPosition = adapterPosition - if (viewType == ViewType.CATEGORY) {
                getCategoryOffset(adapterPosition)
            } else {
                0
            }
            val storyInfo = stories[storyAdapterPosition]
            storyView.apply {
                tvBookName.text = storyInfo.storyName
                context.apply {
                    Glide.with(this)
                        .load(storyInfo.image?.getExpectedURL(this))
                        .placeholder(
                            ColorDrawable(
                                ContextCompat.getColor(this, R.color.colorImagePlaceHolder)
                            )
                        )
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivStoryCover)
                }

                tvAuthorName.text = storyInfo.author

                vCommentViewCount.setViewCount(
                    context.getString(
                        R.string.common_count_read,
                        storyInfo.getTotalViewCountWithUnit(context)
                    )
                )
                vCommentViewCount.setCommentCount(
                    context.getString(
                        R.string.common_count_comment,
                        storyInfo.getTotalCommentCountWithUnit(context)
                    )
                )

                setOnClickListener {
                    clickListener?.onStoryClick(storyInfo, storyAdapterPosition)
                }
            }
        }
    }

    inner class LoadingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bind() {
            // DO NOTHING
        }
    }

    inner class AdViewHolder(private val adContainer: View) : BaseViewHolder(adContainer) {
        init {
            // The ad request is made once, when the holder is created; later binds of the same
            // holder do not reload it.
            adContainer.findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        }

        override fun bind() {
            // DO NOTHING
        }
    }

    interface StoryClickListener {
        /**
         * position is the index into the adapter's story list, not the RecyclerView row.
         */
        fun onStoryClick(storyInfo: StoryInfo, position: Int)
    }
}
