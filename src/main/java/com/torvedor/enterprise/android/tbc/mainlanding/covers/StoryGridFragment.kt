package com.torvedor.enterprise.android.tbc.mainlanding.covers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvedor.enterprise.android.tbc.base.ui.widget.EndlessLoadMoreRecyclerView
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerView
import com.torvedor.enterprise.android.tbc.mainlanding.adapter.StoryGridViewAdapter
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryListParamRequest
import com.torvedor.enterprise.android.tbc.mainlanding.check.Checkable
import com.torvedor.enterprise.android.tbc.mainlanding.ui.SwipeToRefreshRecyclerViewContainer
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.story.StoryList
import com.torvedor.enterprise.android.tbc.models.story.StoryType
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.comment.subcomment.HideLoadingCallback
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.tbcstory.app.android.R
import java.util.ArrayList

/**
 * A fragment showing stories in a grid.
 */
abstract class StoryGridFragment : StoryBaseFragment() {

    companion object {
        const val DEFAULT_COLUMN_COUNT: Int = 3
    }

    /**
     * the parent fragment listener.
     */
    protected var parentListener: Checkable? = null

    protected var refreshAction: (() -> Unit)? = null

    /**
     * The adapter of the story grid.
     */
    protected val storyGridViewAdapter by lazy {
        StoryGridViewAdapter().apply {
            listener = object : StoryGridViewAdapter.OnStoryClickListener {
                override fun onStoryClick(story: StoryInfo, position: Int) {
                    onStoryItemSelected(story, position)
                    openStory(story)
                }
            }
        }
    }

    /**
     * the recycler view layout container with error handling [GeneralErrorView].
     */
    protected lateinit var recyclerViewContainer: SwipeToRefreshRecyclerViewContainer

    /**
     * The story list recycler view.
     */
    protected lateinit var rvStoryList: BaseRecyclerView


    /**
     * The key sent with the story list request.
     */
    protected var storyListKey: String? = null

    /**
     * The cursor sent with the story list request.
     */
    protected var storyListCursor: String? = null

    protected var isLoading = false

    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Called when the grid view content has been inflated and ready for use.
     */
    override fun onContentInflated(rootView: View) {
        // Both views are set only when a context exists. onContentReady and the loading listeners
        // read them, so they must be assigned by then.
        context?.let {
            recyclerViewContainer = rootView.findViewById(R.id.recyclerViewContainer)
            rvStoryList = EndlessLoadMoreRecyclerView(it)
            recyclerViewContainer.setRecyclerView(rvStoryList)
        }
    }

    override fun onContentReady() {
        recyclerViewContainer.setOnGeneralErrorListener(object : GeneralErrorView.GeneralErrorListener {
            override fun onRetry() {
                getStoryListFromApi()
            }

            override fun onCancel() {
                // Ignore
            }
        })
        applyListMargin()
        setupSwipeRefresh()
        getStoryListFromApi()
    }

    /**
     * Apply a top margin on the list view.
     */
    private fun applyListMargin() {
        // With no context, no margin is applied.
        val topMargin = context?.resources?.getDimensionPixelOffset(R.dimen.general_padding_30dp) ?: return
        recyclerViewContainer.setListMarginTop(topMargin)
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) has returned,
     * but before any saved state has been restored in to the view. This gives subclasses a
     * chance to initialize themselves once they know their view hierarchy has been completely
     * created. The fragment's view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The view returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     *                           saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The container is registered once the view exists and is unregistered in onDestroyView
        // before super, so it is never referenced past the view's lifetime.
        addLoadingIndicatorListener(recyclerViewContainer)
    }

    override fun onDestroyView() {
        removeLoadingIndicatorListener(recyclerViewContainer)
        super.onDestroyView()
    }

    /**
     * Return the layout file to be inflated to create [android.view.View].
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_story_grid_view
    }

    /**
     * if the parent fragment implements the Checkable. Set the parentListener as the fragment parent.
     *
     * @param context The Activity that is attaching the fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment.let {
            if (it is Checkable) {
                parentListener = it
            }
        }
    }

    /**
     * Open the story screen and wait for its result.
     *
     * @param storyInfo The selected story.
     */
    override fun openStory(storyInfo: StoryInfo) {
        if (hostActivity != null) {
            // Request code 1 must match the case in onActivityResult, or the returned story is
            // never applied.
            startActivityForResult(createStoryIntent(storyInfo), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                // The grid is updated only when the result carries a StoryInfo under the
                // landing-info key. Null data or any other type is ignored.
                val story = data?.getSerializableExtra(BundleKeys.getLandingInfoKey())

                if (story is StoryInfo) {
                    handleStoryResult(story)
                }
            }
        }
    }

    private fun handleStoryResult(story: StoryInfo) = storyGridViewAdapter.updateStory(story)

    /**
     * Sets up swiping to refresh the story grid, then the recycler view.
     */
    private fun setupSwipeRefresh() {
        recyclerViewContainer.swipeRefreshLayout?.setOnRefreshListener {
            // The subclass is told the list is cleared before reloading. If getCachedStoryList
            // returns a list, the refresh shows that cache and makes no request.
            onStoryListReceived(null)

            // Load story list
            getStoryListFromApi(false)
            // This runs after the load has been started, or after the cached list has already been
            // shown.
            refreshAction?.invoke()
        }
        setupRecyclerView()
    }

    /**
     * A class representing a [GridLayoutManager.SpanSizeLookup].
     *
     * @param manager The GridLayoutManager assigned to the story RecyclerView
     */
    class GridSpanSizeLookup(private val manager: GridLayoutManager): GridLayoutManager.SpanSizeLookup() {
        /**
         * Position 6 and the last item span all DEFAULT_COLUMN_COUNT (3) columns, and every other
         * item takes one. Positions 0–5 fill two rows of three, so position 6 sits alone on the
         * third row. With 7 items, position 6 is also the last item and still takes a single full
         * row.
         */
        override fun getSpanSize(position: Int): Int {
            // The last item and the item at position 6 take the whole row.
            return when(position) {
                (manager.itemCount - 1), 6 -> {
                    DEFAULT_COLUMN_COUNT
                }
                else -> 1
            }
        }
    }

    /**
     * Sets up the recycler view that shows the stories.
     */
    protected open fun setupRecyclerView() {
        val storiesLayoutManager = GridLayoutManager(context, DEFAULT_COLUMN_COUNT)
        storiesLayoutManager.spanSizeLookup = GridSpanSizeLookup(storiesLayoutManager)
        rvStoryList.layoutManager = storiesLayoutManager
        rvStoryList.adapter = storyGridViewAdapter
    }

    private fun showStories(views: ArrayList<StoryInfo>) {
        (rvStoryList.adapter as? StoryGridViewAdapter)?.let {
            it.loadMoreNeeded = false
            it.replaceStories(views)
        }

        // The restore is posted so the scroll runs on a later UI-thread pass after the new stories
        // are set. The flag is cleared at once so later loads don't scroll again.
        if (isScrollRestoreNeeded) {
            rvStoryList.post(ScrollByRunnable(rvStoryList, this))
            isScrollRestoreNeeded = false
        }

        addScrollListener()
    }

    private fun addScrollListener() {
        // The total counts from when this listener was added. Scrolling 120 px down then 40 px up
        // reports 80.
        var totalDy = 0
        scrollListener?.let { rvStoryList.removeOnScrollListener(it) }
        rvStoryList.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        totalDy += dy
                        scrollProgressListener.updateScrollProgress(totalDy)
                    }
                }.also { scrollListener = it }
        )
    }

    class ScrollByRunnable(private val view: BaseRecyclerView, private val fragment: StoryGridFragment) :
            Runnable {
        override fun run() {
            view.scrollBy(0, fragment.scrollOffset)
        }
    }

    /**
     * Loads the story list.
     */
    protected fun getStoryListFromApi(isLoadMore: Boolean = false) {
        val storyList = getCachedStoryList()
        // The cache is used only for a fresh load. Load-more always goes to the network, and only
        // when the parent is a Checkable that reports loading as enabled. With no Checkable
        // parent, no request is ever made.
        if (storyList != null && !isLoadMore) {
            onStoryListLoaded(storyList, false)
        } else if (parentListener?.isEnabled2() == true) {
            // Prepare story list request data.
            val request = StoryListParamRequest(storyType = getStoryType(),
                    before = storyListKey,
                    after = storyListCursor,
                    limit = getLimit(),
                    ordering = getSortParam())

            // Prepare callback to receive the request response.
            val callback = object : VolleyNetworkUtil.Callback<StoryList> {
                override fun onRespond(response: StoryList) {
                    onStoryListReceived(response)
                    onStoryListLoaded(response, isLoadMore)
                    // isLoading is reset on both success and failure, so a failed request does not
                    // block the next load.
                    isLoading = false
                }
                override fun onFail(error: NetworkError2) {
                    recyclerViewContainer.swipeRefreshLayout?.isRefreshing = false
                    clearAdapterLoading()
                    // With stories on screen, the error goes through showError and the grid stays
                    // visible. With an empty grid, the container shows its error view instead,
                    // whose retry calls getStoryListFromApi again.
                    if (isNetworkModeEnabled()) {
                        showErrorDialog(error)
                    } else {
                        recyclerViewContainer.setError(error)
                    }
                    isLoading = false
                }
            }

            // "Network mode" means the adapter already has stories. Later pages and reloads then
            // load without the activity's blocking indicator, while the very first load shows it.
            if (isNetworkMode()) {
                // Request without the activity's loading indicator.
                context?.let {
                    isLoading = true
                    request.sendRequest(it, callback)
                }
            } else {
                // Request while the activity shows its loading indicator.
                isLoading = true
                baseActivity.showProgress("")
                request.sendRequest(baseActivity, HideLoadingCallback(baseActivity, true, callback))
            }
        }
    }

    protected open fun onStoryListLoaded(response: StoryList, isLoadMore: Boolean) {
        // The refresh spinner, the error view and the load-more footer are all cleared before the
        // new list is shown.
        recyclerViewContainer.swipeRefreshLayout?.isRefreshing = false
        recyclerViewContainer.setError(null)
        clearAdapterLoading()

        // Load-more appends to what is shown, and any other load replaces it. For example, 12
        // shown plus 6 received gives 18, while a refresh returning 6 leaves 6.
        val newStoryList = if (isLoadMore) storyGridViewAdapter.getStories() + response.mStoryList else response.mStoryList
        showStories(ArrayList(newStoryList))
    }

    private fun isNetworkMode() = storyGridViewAdapter.hasStories()

    private fun clearAdapterLoading() {
        val adapter = rvStoryList.adapter
        (adapter as StoryGridViewAdapter).loadMoreNeeded = false
    }

    private fun isNetworkModeEnabled(): Boolean {
        return isNetworkMode()
    }

    /**
     * A protected function which sub class can override to handle story click event.
     */
    protected abstract fun onStoryItemSelected(story: StoryInfo, position: Int)

    /**
     * A protected function which is called when the StoryList is received.
     */
    protected abstract fun onStoryListReceived(storyList: StoryList?)

    //region Abstract APIs

    /**
     * Return the limit parameter used in the story list request.
     */
    protected abstract fun getLimit(): Int?

    /**
     * Return the story type parameter used in the story list request.
     */
    protected abstract fun getStoryType(): StoryType

    /**
     * Return the ordering parameter used in the story list request.
     */
    protected abstract fun getSortParam(): StoryListParamRequest.StoryListOrdering

    /**
     * Return the cached story list, if any.
     */
    protected abstract fun getCachedStoryList(): StoryList?

    //endregion
}
