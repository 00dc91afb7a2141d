/*
 * Shows a story's episodes as a three-column grid. The arguments built in newInstance carry the
 * story and two URL maps; onContentReady copies them in and builds the adapter. It also links the
 * list's empty, error and data states to the collapsing action bar. Tapping an episode logs the
 * selection, may show a warning dialog first, and then opens the scene. When an opened scene
 * reports completion, a flag asks onResume to redraw the grid once and the host is told through
 * onRefreshCallback.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.chat.request.StoryPagingFragment
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.StoryWarningHelper
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer
import com.torvedor.enterprise.android.tbc.common.utils.ui.CommonEmptyErrorContainer
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView
import com.torvedor.enterprise.android.tbc.common.utils.ui.animActionBar.AnimActionBar
import com.torvedor.enterprise.android.tbc.toolbar.adapters.EpisodeListAdapter
import com.torvedor.enterprise.android.tbc.episode.helper.StoryPrefs
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logStoryEpGridSelect
import com.torvedor.enterprise.android.tbc.warning.dialog.WarningDialogFragment
import com.tbcstory.app.android.R

class EpisodeGridFragment : EpisodeBaseFragment() {

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var recyclerViewContainer: BaseRecyclerViewContainer
    private lateinit var actionBarView: TBCActionBarView
    private lateinit var animActionBar: AnimActionBar
    private lateinit var rvEpisodeList: RecyclerView
    private lateinit var ivClose: ImageView

    /**
     * Set by the host; it runs each time a scene created by createStoryPagingFragment reports
     * completion.
     */
    var onRefreshCallback: (() -> Unit)? = null
    /**
     * Raised by the completion callback and cleared in onResume, so one completion causes one
     * redraw.
     */
    private var shouldRefresh: Boolean = false

    override fun getScreenName(): String =
            AppConfig.getScreenNames()[ConfigKeys.getEpisodeGridScreenNameKey()] as String?
                ?: ""

    override fun getLayoutResId(): Int = R.layout.fragment_episode_grid_view

    override fun onContentInflated(rootView: View) {
        coordinatorLayout = rootView.findViewById(R.id.clSearchCategoryResult)
        recyclerViewContainer = rootView.findViewById(R.id.recyclerViewContainer)
        // This cast throws if the container's rvRecyclerView is not a RecyclerView.
        rvEpisodeList = recyclerViewContainer.rvRecyclerView as RecyclerView
        actionBarView = rootView.findViewById(R.id.actionBarView)
        animActionBar = rootView.findViewById(R.id.vAnimActionBar)
        ivClose = rootView.findViewById(R.id.ivClose)
    }

    private var episodeAdapter: EpisodeListAdapter? = null
    /**
     * If hostActivity is null, the close button does nothing.
     */
    override fun onContentReady() {
        isBothReady()
        tryNotifyReady()
        ivClose.setOnClickListener {
            hostActivity?.onBackPressed()
        }
    }

    /**
     * Fallback images keyed by episode index, read only when createStoryPagingFragment gets a null
     * bitmap.
     */
    private val bitmapCache = hashMapOf<Int, Bitmap?>()

    private fun tryNotifyReady() {
        // With ERROR or EMPTY, the bar is expanded without animation and scroll-collapsing is
        // turned off. HAS_DATA turns it back on, and any other state leaves the bar as it is.
        recyclerViewContainer.setOnViewStateChangedListener { oldViewState, newViewState ->
            when (newViewState) {
                CommonEmptyErrorContainer.ViewState.ERROR,
                CommonEmptyErrorContainer.ViewState.EMPTY -> {
                    animActionBar.setExpanded(true, false)
                    animActionBar.setScrollBehaviorEnabled(false)
                }
                CommonEmptyErrorContainer.ViewState.HAS_DATA -> animActionBar.setScrollBehaviorEnabled(true)
                else -> {}
            }
        }
        // Offsets the empty/error view by the height of the animated action bar.
        context?.let {
            recyclerViewContainer.setPaddingBottomForEmptyErrorContainer(it.resources.getDimensionPixelSize(R.dimen.anim_action_bar_height))
        }
    }

    /**
     * The URL maps use hard casts, so a missing map argument throws. A missing story only skips
     * setting up the adapter. Both maps are cleared before putAll, so running this again replaces
     * their contents instead of merging them.
     */
    private fun isBothReady() {
        arguments?.let {
            val storyInfo = it.getSerializable(BundleKeys.getStoryKey()) as? StoryInfo
            @Suppress("UNCHECKED_CAST")
            val urls = it.getSerializable(BundleKeys.getEpisodeMediaListKey()) as HashMap<String, String>
            @Suppress("UNCHECKED_CAST")
            val sceneUrls = it.getSerializable(BundleKeys.getEpisodeScenesContentListKey()) as HashMap<String, String>
            mediaUrls.clear()
            this.sceneUrls.clear()
            mediaUrls.putAll(urls)
            this.sceneUrls.putAll(sceneUrls)

            if (storyInfo != null) {
                this.storyInfo = storyInfo
                setupAdapter(storyInfo)
            }
        }
    }

    /**
     * The adapter is created only once. Later calls reuse it but rebind the story, the listener
     * and a new layout manager.
     */
    private fun setupAdapter(storyInfo: StoryInfo) {
        this.storyInfo = storyInfo
        episodeAdapter ?: EpisodeListAdapter().also {
            episodeAdapter = it
        }

        episodeAdapter?.apply {
            this.setStoryInfo(storyInfo)
            this.setListener(object : EpisodeListAdapter.OnEpisodeClickListener {
                override fun onEpisodeClick(position: Int) {
                    this@EpisodeGridFragment.storyInfo?.displayStoryEpisode?.also {
                        // The bounds check guards only the analytics title lookup. openScene still
                        // receives the raw position, and a null title is logged as "".
                        if ((0 until it.size).contains(position)) {
                            val title = it[position].title ?: ""
                            analytics?.apply {
                                logStoryEpGridSelect(this, title)
                            }
                        }
                    }
                    // If the fragment has no context, the tap does nothing at all, not even
                    // openScene.
                    context?.let {
                        val warnings = StoryWarningHelper.companion.filterWarningItems(it, storyInfo.warningList)

                        // The scene opens only through onAgree, which first records for this
                        // story's uuid that the warning was shown. No other dialog outcome opens
                        // the scene.
                        if (StoryWarningHelper.companion.requiresWarning(it, storyInfo)) {
                            WarningDialogFragment.newInstance(warnings).apply {
                                setListener(object : WarningDialogFragment.WarningDialogListener {
                                    override fun onAgree() {
                                        StoryPrefs.INSTANCE.setStoryWarningShown(it, storyInfo.uuid, true)
                                        openScene(position)
                                    }
                                })
                                show(this@EpisodeGridFragment.childFragmentManager, "WarningViewDialogFragment")
                            }
                        } else {
                            openScene(position)
                        }
                    }
                }
            })
            val layoutManager = GridLayoutManager(context, 3)
            rvEpisodeList.layoutManager = layoutManager
            // The adapter is attached in a posted runnable, so it is set on a later main-thread
            // pass than the layout manager.
            rvEpisodeList.post {
                rvEpisodeList.adapter = this@apply
            }
            // The item at position 6 spans the whole row
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Every other item takes one of the three spans. For example, positions 0–2 fill
                // the first row, 3–5 the second, 6 sits alone and 7–9 follow.
                override fun getSpanSize(position: Int): Int {
                    return if (position == 6) {
                        3
                    } else {
                        1
                    }
                }
            }
            setupActionBar(layoutManager)
        }
    }

    private fun setupActionBar(layoutManager: GridLayoutManager) {
        animActionBar.setTitle(getString(R.string.story_landing_menu_all_episode_title))
        animActionBar.setOnPageTitleScrollListener(object : AnimActionBar.OnPageTitleScrollListener {
            override fun onScroll(percentage: Float) {
                actionBarView.setTitleAlpha(percentage)
                // Only at a percentage of exactly 1f, and only when the grid's item count differs
                // from storyEpisode's size (including when that is null), is the bar re-expanded
                // with animation.
                if (percentage == 1f) {
                    if (layoutManager.itemCount != storyInfo?.storyEpisode?.size) {
                        animActionBar.setExpanded(true, true)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (shouldRefresh) {
            // The flag is cleared before notifying, so later resumes without a new completion skip
            // the redraw.
            shouldRefresh = false
            episodeAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A bitmap passed in takes priority over the cache. Each created fragment gets a completion
     * callback that marks the grid for refresh and notifies the host.
     */
    override fun createStoryPagingFragment(index: Int, storyInfo: StoryInfo, bitmap: Bitmap?): StoryPagingFragment =
            super.createStoryPagingFragment(index, storyInfo, bitmap ?: bitmapCache[index]).apply {
                setCompletionCallback {
                    shouldRefresh = true
                    onRefreshCallback?.invoke()
                }
            }

    companion object {
        /**
         * The keys must match the ones isBothReady reads. The story and both maps are stored as
         * Serializable values.
         */
        fun newInstance(storyInfo: StoryInfo, mediaUrlHashMap: HashMap<String, String>, episodeScenesContentHashMap: HashMap<String, String>): EpisodeGridFragment {
            return EpisodeGridFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BundleKeys.getStoryKey(), storyInfo)
                    putSerializable(BundleKeys.getEpisodeMediaListKey(), mediaUrlHashMap)
                    putSerializable(BundleKeys.getEpisodeScenesContentListKey(), episodeScenesContentHashMap)
                }
            }
        }
    }
}
