/*
 * Shows the stories of one category chosen in search as a list that loads more pages of 20 when
 * scrolled to the bottom, fetched with a paging cursor. The category arrives in the arguments
 * bundle that newInstance fills. onContentInflated must run before onContentReady, which wires
 * listeners, reads the category, builds the adapter and then fetches the first page. Each response
 * is appended to storyList, and the whole list is handed back to the adapter. Three flags guard
 * the loading: isLoadingMore and loadMoreRequested cover a request in flight, and isEndOfList
 * stops scroll-triggered loads once a response carries no "before" cursor.
 */
package com.torvedor.enterprise.android.tbc.search.fragment

import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.base.ui.widget.EndlessLoadMoreRecyclerView
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView
import com.torvedor.enterprise.android.tbc.bookmark.adapter.BookmarkAdapter2
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.RecyclerScrollHelper
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerView
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer
import com.torvedor.enterprise.android.tbc.common.utils.ui.CommonEmptyErrorContainer
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView
import com.torvedor.enterprise.android.tbc.common.utils.ui.animActionBar.AnimActionBar
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryListParamRequest
import com.torvedor.enterprise.android.tbc.mainlanding.covers.StoryBaseFragment
import com.torvedor.enterprise.android.tbc.models.story.StoryCategoryItem
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.story.StoryList
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt
import com.tbcstory.app.android.R

class SearchCategoryResultFragment : StoryBaseFragment() {

    private lateinit var vAnimActionBar: AnimActionBar
    private lateinit var actionBarView: TBCActionBarView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var recyclerViewContainer: BaseRecyclerViewContainer
    private lateinit var rvCategoryResultList: BaseRecyclerView

    private var adapter: BookmarkAdapter2?=null

    private var categoryKey: String? = null
    /**
     * Null for the first request; after each response it takes the response's "before" value, so
     * it is null again once the last page arrives.
     */
    private var paginationCursor: String? = null
    /**
     * Set true only when a scroll-triggered load starts, and cleared on both response and failure
     * so that a later scroll can try again.
     */
    private var isLoadingMore = false
    private var loadMoreRequested = false
    /**
     * Set once a response has no "before" cursor and never reset.
     */
    private var isEndOfList = false

    /**
     * Accumulates every received page; its size decides whether a fetch shows the activity
     * progress indicator and whether a failure replaces the list with an error view.
     */
    private val storyList = ArrayList<StoryInfo>()

    override fun getLayoutResId(): Int = R.layout
            .fragment_search_category_result

    /**
     * The lateinit views are assigned only when a context exists; the list view is built in code
     * as an EndlessLoadMoreRecyclerView and handed to the container.
     */
    override fun onContentInflated(rootView: View) {
        context?.let { ctx ->
            vAnimActionBar = rootView.findViewById(R.id.vAnimActionBar)
            actionBarView = rootView.findViewById(R.id.actionBarView)
            recyclerViewContainer = rootView.findViewById(R.id.recyclerViewContainer)
            coordinatorLayout = rootView.findViewById(R.id.clSearchCategoryResult)
            rvCategoryResultList = EndlessLoadMoreRecyclerView(ctx)
            recyclerViewContainer.setRecyclerView(rvCategoryResultList)
        }
    }

    /**
     * bindCategoryArguments must precede fetchStories so the request carries categoryKey, and
     * setupAdapter must precede it so the response has an adapter to fill.
     */
    override fun onContentReady() {

        actionBarView.onActionBarItemClickListener = object : ItemActionListener {
            override fun onItemClick(button: View, index: Int) {
                this@SearchCategoryResultFragment.fragmentManager?.popBackStack()
            }

            override fun onTextClick(titleView: TextView) {

            }

            override fun onItemLongClick(button: View, index: Int) {

            }
        }

        setupEmptyErrorContainer()
        bindCategoryArguments()
        setupAdapter()

        fetchStories()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the removal in onDestroyView, which runs before super so the container is
        // still reachable.
        addLoadingIndicatorListener(recyclerViewContainer)
    }

    override fun onDestroyView() {
        removeLoadingIndicatorListener(recyclerViewContainer)
        super.onDestroyView()
    }

    private fun setupEmptyErrorContainer() {
        context?.let { ctx ->
            recyclerViewContainer.setOnViewStateChangedListener { oldViewState, newViewState ->
                when (newViewState) {
                    CommonEmptyErrorContainer.ViewState.ERROR, CommonEmptyErrorContainer.ViewState.EMPTY -> {
                        vAnimActionBar.setExpanded(true, false)
                        vAnimActionBar.setScrollBehaviorEnabled(false)
                    }
                    CommonEmptyErrorContainer.ViewState.HAS_DATA -> {
                        vAnimActionBar.setScrollBehaviorEnabled(true)
                    }
                    else -> {
                    }
                }
            }

            // Bottom padding equal to the action bar height.
            recyclerViewContainer.setPaddingBottomForEmptyErrorContainer(ctx.resources
                    .getDimensionPixelSize(R.dimen.anim_action_bar_height))
        }

    }

    private fun setupAdapter() {
        adapter = BookmarkAdapter2()
        adapter?.let {
            it.clickListener = object : BookmarkAdapter2.StoryClickListener {
                override fun onStoryClick(info: StoryInfo, position: Int) {
                    // A story with no name is logged with an empty string.
                    analytics?.let { aly ->
                        AnalyticsEventsKt.logSearchResultSelect(aly, info.storyName ?: "", position)
                    }
                    openStory(info)
                }
            }

            val manager = LinearLayoutManager(context)
            rvCategoryResultList.layoutManager = manager
            // Must follow the layoutManager assignment, because the scroll listener captures the
            // manager when it is created; before that, the cast yields null and bottom loads never
            // fire.
            setupLoadMoreScroll()
            rvCategoryResultList.adapter = it
            vAnimActionBar.setOnPageTitleScrollListener(object : AnimActionBar.OnPageTitleScrollListener {
                override fun onScroll(alpha: Float) {
                    actionBarView.setTitleAlpha(alpha)
                    // The title fades with scroll; once it is fully opaque and the last visible
                    // position equals storyList.size (position 20 with 20 stories, one past the
                    // last story index 19), the bar is expanded with animation.
                    if (alpha == 1f && manager.findLastVisibleItemPosition() == storyList.size) {
                        vAnimActionBar.setExpanded(true, true)
                    }
                }
            })
        }
    }

    private fun setupLoadMoreScroll() {
        val scrollHelper = RecyclerScrollHelper()
        scrollHelper.attach(rvCategoryResultList, object : RecyclerScrollHelper.OnScrollListener {

            private val linearLayoutManager = rvCategoryResultList.layoutManager as? LinearLayoutManager

            override fun onReachedBottom() {
                linearLayoutManager?.let { manager ->
                    if (recyclerViewContainer.hasData() && manager.findLastVisibleItemPosition() == manager
                            .itemCount - 1) {
                        loadMoreRequested = true
                        // loadMoreRequested was just set, so whether a fetch starts depends only
                        // on the in-flight and end-of-list flags.
                        if (loadMoreRequested && !isLoadingMore && !isEndOfList) {
                            isLoadingMore = true
                            // Turns on the adapter's load-more state, which hideLoadingFooter
                            // turns off again when the request ends either way.
                            adapter?.isLoadMoreNeeded = true
                            fetchStories()
                        }
                    }
                }

            }
        })

    }

    private fun bindCategoryArguments() {
        arguments?.let { args ->
            val item = args.getSerializable(BundleKeys
                    .getStoryCategoryItemKey()) as? StoryCategoryItem
            item?.let { cat ->
                categoryKey = cat.key
                actionBarView.title = cat.textForDisplay
                vAnimActionBar.setTitle(cat.textForDisplay)
            }

        }

    }

    private fun fetchStories() {

        // paginationCursor is null on the first call and holds the last received "before" cursor
        // afterwards.
        val request = StoryListParamRequest(paginationCursor,
                limit = 20,
                category = categoryKey)

        val callback = object : VolleyNetworkUtil.Callback<StoryList> {
            override fun onRespond(response: StoryList) {
                onStoryListReceived(response)
            }

            // With stories already shown, a dialog reports the error and the list stays; with
            // none, the container shows an error view whose retry sends the same request again
            // with the unchanged cursor.
            override fun onFail(error: NetworkError2) {
                hideLoadingFooter()
                isLoadingMore = false
                if (hasStories()) {
                    showErrorDialog(error)
                } else {
                    recyclerViewContainer.setError(error)
                    recyclerViewContainer.setOnGeneralErrorListener(object : GeneralErrorView
                        .GeneralErrorListener {
                        override fun onCancel() {
                        }

                        override fun onRetry() {
                            fetchStories()
                        }
                    })
                }
            }

            // Clears any error view and loading state, advances the cursor, then appends the new
            // page and passes the full accumulated list to the adapter.
            fun onStoryListReceived(response: StoryList) {
                recyclerViewContainer.setError(null)
                loadMoreRequested = false
                hideLoadingFooter()
                // No "before" cursor means the last page has been reached
                if (response.mPaging?.paging?.before == null) {
                    isEndOfList = true
                }
                paginationCursor = response.mPaging?.paging?.before
                storyList.addAll(response.mStoryList)
                adapter?.isLoadMoreNeeded = false
                adapter?.updateStories(BookmarkAdapter2.Companion.ViewType.CATEGORY,
                        storyList)

                isLoadingMore = false
            }

        }

        // Later pages are sent from the fragment's context with only the list footer as feedback;
        // the first page, with storyList empty, shows the activity's progress indicator instead.
        if (hasCachedStories()) {
            context?.let { ctx ->
                hideErrorView()

                request.sendRequest(ctx, callback)
            }
        } else {
            hideErrorView()
            val activity = baseActivity
            activity.showProgress("")
            // Hides the loading indicator before handing the result on
            request.sendRequest(activity, object : VolleyNetworkUtil.Callback<StoryList> {
                override fun onRespond(response: StoryList) {
                    activity.hideProgress()
                    callback.onRespond(response)
                }

                override fun onSessionExpired(e: NetworkError2) {
                    activity.hideProgress()
                    callback.onSessionExpired(e)
                }

                override fun onFail(error: NetworkError2) {
                    activity.hideProgress()
                    callback.onFail(error)
                }
            })
        }

    }

    /**
     * Same test as hasStories; one chooses the request path and the other the error display.
     */
    private fun hasCachedStories(): Boolean = storyList.size > 0

    private fun hideLoadingFooter() {
        (rvCategoryResultList.adapter as BookmarkAdapter2).isLoadMoreNeeded = false
    }

    private fun hasStories(): Boolean = storyList.isNotEmpty()

    override fun getScreenName(): String {
        // Looks the screen name up in the app configuration map, falling back to an empty string
        // when the key is absent.
        val key = AppConfig.getScreenNames()[ConfigKeys.getSearchCategoryResultKey()] as String?
        return key ?: ""
    }

    companion object {
        /**
         * Packs the category into the arguments bundle under the key bindCategoryArguments reads,
         * so the category survives fragment recreation.
         */
        fun newInstance(storyCategoryItem: StoryCategoryItem): SearchCategoryResultFragment {
            val fragment = SearchCategoryResultFragment()
            val bundle = Bundle()
            bundle.putSerializable(BundleKeys.getStoryCategoryItemKey(), storyCategoryItem)
            fragment.arguments = bundle
            return fragment
        }
    }
}
