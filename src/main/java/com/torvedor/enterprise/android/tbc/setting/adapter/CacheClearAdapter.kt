/*
 * Drives a RecyclerView list for clearing cached stories. Position 0 is a header showing the size
 * of the app's files directory, and each later position shows one CacheItem with its cover, story
 * name, author and directory size. getItemViewType picks the header type only for position 0,
 * onCreateViewHolder builds the matching item view, and onBindViewHolder shifts positions down by
 * one so holders index cacheItems from 0. Clicks go out through onClearAllListener and
 * onItemClickListener, and the adapter calls no notify method itself when cacheItems changes.
 */
package com.torvedor.enterprise.android.tbc.setting.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.library.utils.file.FileUtils
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.setting.ui.ClearCacheItem
import com.torvedor.enterprise.android.tbc.setting.ui.TotalCacheItem
import com.tbcstory.app.android.R

internal class CacheClearAdapter: RecyclerView.Adapter<CacheClearAdapter.CacheViewHolder>() {

    companion object {}

    /**
     * The type values are what getItemViewType returns and what onCreateViewHolder matches on.
     */
    enum class CacheViewType(val type: Int) {
        TOTAL_CACHE_VIEW(0),
        SINGLE_CACHE_VIEW(1)
    }

    abstract inner class CacheViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(position: Int)
    }

    inner class TotalCacheViewHolder(totalView: TotalCacheItem): CacheViewHolder(totalView) {

        /**
         * The header receives position -1 from onBindViewHolder and ignores it.
         */
        override fun bind(position: Int) {
            val context = itemView.context
            // With no cache items the label reads "0 KB"; otherwise it measures the whole files
            // directory, not just the listed items.
            val size = if (cacheItems.isNotEmpty()) {
                FileUtils.getDirSize(context.filesDir.absolutePath)
            } else {
                "0 KB"
            }
            val content = context.resources.getString(R.string.settings_clear_cache_delete_all_title,
                    size)
            val spanText = SpannableString(content)

            // Style the last four characters of the text
            val start = spanText.length - 4
            // The span covers the last four characters of the formatted text; for a 20-character
            // string, start is 16 and end is 20.
            val end = spanText.length

            spanText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorWhite)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanText.setSpan(TextAppearanceSpan(context, R.style.TBCFontStyle_subhead1),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val tvTotalSize: TBCTextView = itemView.findViewById(R.id.tvTotalSize)

            tvTotalSize.text = spanText
            // The listener is read at click time, so a null onClearAllListener makes the tap do
            // nothing.
            tvTotalSize.setOnClickListener {
                onClearAllListener?.invoke()
            }
        }
    }

    inner class SingleCacheViewHolder(clearItem: ClearCacheItem): CacheViewHolder(clearItem) {

        override fun bind(position: Int) {
            // The position is already shifted, so cacheItems[0] appears at adapter position 1.
            val cacheItem = cacheItems[position]
            val storyInfo = cacheItem.storyInfo
            val context = itemView.context

            val url = storyInfo.image?.getExpectedURL(context)

            val ivStoryCover = itemView.findViewById<ImageView>(R.id.ivStoryCover)
            // DiskCacheStrategy.ALL keeps both the original and the transformed image in Glide's
            // disk cache.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivStoryCover)

            val tvBookName = itemView.findViewById<TBCTextView>(R.id.tvBookName)
            tvBookName.text = storyInfo.storyName

            val tvAuthorName = itemView.findViewById<TBCTextView>(R.id.tvAuthorName)
            tvAuthorName.text = storyInfo.author
            val tvSize = itemView.findViewById<TBCTextView>(R.id.tvSize)
            tvSize.text = FileUtils.getDirSize(cacheItem.filePath)

            // The lambda captures the cacheItems index (adapter position minus one) at bind time
            // and passes that index to the listener.
            itemView.findViewById<TBCTextView>(R.id.tvConfirmClearCache).setOnClickListener {
                onItemClickListener?.invoke(position)
            }
        }
    }

    /**
     * Pairs a directory path, whose size is shown, with the story it belongs to.
     */
    data class CacheItem(val filePath: String, val storyInfo: StoryInfo)

    /**
     * Index 0 of this list is shown at adapter position 1.
     */
    var cacheItems: MutableList<CacheItem> = mutableListOf()

    var onClearAllListener: (() -> Unit)?= null

    var onItemClickListener: ((position: Int)-> Unit)?= null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val context = parent.context
        return when (viewType) {
            CacheViewType.TOTAL_CACHE_VIEW.type -> {
                TotalCacheViewHolder(TotalCacheItem(context, null, 0))
            }
            CacheViewType.SINGLE_CACHE_VIEW.type -> {
                SingleCacheViewHolder(ClearCacheItem(context, null, 0))
            }
            else -> {
                // getItemViewType only returns 0 or 1, so any other value reaches this throw.
                throw IllegalStateException("Impossible Happen")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            CacheViewType.TOTAL_CACHE_VIEW.type
        } else {
            CacheViewType.SINGLE_CACHE_VIEW.type
        }
    }

    // Position 0 is the total-cache header, so items start at index 0 from position 1
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        holder.bind(position - 1)
    }

    override fun getItemCount(): Int {
        // Adds one row for the header, so an empty list still shows one row.
        return cacheItems.size + 1
    }
}
