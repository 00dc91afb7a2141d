/*
 * Fragment that fills a plain-row StoryBookmarkAdapter from the local database and opens a story's
 * episode screen on tap. onContentInflated attaches the adapter to the container's list, and each
 * onResume reloads the whole history, so stories read on another screen appear on return.
 */
package com.torvedor.enterprise.android.tbc.bookmark.fragment

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ScreenIds
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.bookmark.adapter.StoryBookmarkAdapter
import com.torvedor.enterprise.android.tbc.bookmark.ui.HistoryRecyclerViewContainer
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R

/**
 * The reading history under the reading list: the stories kept by DatabaseHelper.saveToHistory,
 * most recently read first, each with the episode last read.
 */
class ReadHistoryFragment : BaseFragment() {

    /**
     * Type 0 gives plain history rows; the adapter is created with the fragment, before any view
     * exists.
     */
    private val historyAdapter = StoryBookmarkAdapter(0).apply {
        listener = object : StoryBookmarkAdapter.OnStoryClickListener {
            override fun onStoryClick(info: StoryInfo, position: Int) {
                // When hostActivity is null the tap is ignored.
                hostActivity?.let {
                    // The story goes to the episode screen as JSON text under the story key.
                    startActivity(Intent(it, StoryEpisodeActivity::class.java)
                            .putExtra(BundleKeys.getStoryKey(), GsonModelsKt.createGson().toJson(info)))
                }
            }

            override fun onMoreClick(position: Int, info: StoryInfo) {
            }
        }
    }

    /**
     * Looks up the screen name by the read-history id; a missing entry gives an empty string.
     */
    override fun getScreenName(): String =
        AppConfig.getScreenNames()[ScreenIds.instance.readHistoryListId()] as String? ?: ""

    override fun getLayoutResId(): Int = R.layout.fragment_read_history

    override fun onContentInflated(view: View) {
        val list = view.findViewById<HistoryRecyclerViewContainer>(R.id.recyclerViewContainer).rvRecyclerView
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = historyAdapter
    }

    override fun onResume() {
        super.onResume()
        // replaceStories swaps the whole list, so entries no longer returned by the database also
        // disappear.
        context?.let { historyAdapter.replaceStories(DatabaseHelper.companion.getOrCreate(it).getStoriesWithHistory()) }
    }
}
