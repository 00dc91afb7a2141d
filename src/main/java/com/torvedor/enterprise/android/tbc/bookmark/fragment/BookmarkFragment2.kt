/*
 * Shows the signed-in reader's bookmarked stories in a list and keeps it in step with the login
 * state. Views are looked up in onContentInflated, and EventBus is registered in onViewCreated and
 * unregistered in onDestroyView. onContentReady wires the adapter and listeners, and onResume
 * reloads the list each time the screen returns. Loaded stories are saved to the local database
 * before they reach the adapter. Tapping a row opens the episode screen, and the more button opens
 * a toolbar that can remove the bookmark or share the story.
 */
package com.torvedor.enterprise.android.tbc.bookmark.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLoginEvent
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView
import com.torvedor.enterprise.android.tbc.bookmark.adapter.StoryBookmarkAdapter
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse
import com.torvedor.enterprise.android.tbc.bookmark.ui.BookmarkRecyclerViewContainer
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.login.verification.RequestLoginRegisterDialogFragment
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.others.BookmarkToolbarFragment
import com.torvedor.enterprise.android.tbc.others.ToolbarShareFragment
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logListingBookmarkSelect
import com.tbcstory.app.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookmarkFragment2 : BaseFragment() {

    companion object

    private lateinit var recyclerViewContainer: BookmarkRecyclerViewContainer
    private lateinit var rvStoryBookmarkList: RecyclerView
    private lateinit var readHistory: Fragment
    /**
     * Set by the host. It is only called from the empty-list button when a cached login exists, so
     * if it is null, that tap does nothing for a signed-in reader.
     */
    var listener: EmptyButtonListener? = null
    interface EmptyButtonListener {
        fun onEmptyClick()
    }

    /**
     * Dialog tags handed to the base fragment; "ToolbarShareFragment" is the same tag the share
     * dialog is shown under in showStoryOptions.
     */
    override val dismissibleTags: List<String>
        get() = listOf(
                "RequestLoginRegisterDialogFragment",
                "BookmarkToolbarListFragment",
                "ToolbarShareFragment")

    /**
     * Falls back to an empty string when the config map has no entry for the bookmark key or holds
     * null there.
     */
    override fun getScreenName(): String =
        AppConfig.getScreenNames()[ConfigKeys.getBookmarkListKey()] as String? ?: ""

    /**
     * Built once, on first use, and kept for the fragment's lifetime, so the same adapter is
     * reattached when the view is recreated.
     */
    private val storyBookmarkAdapter by lazy {
        StoryBookmarkAdapter(1).apply {
            listener = object : StoryBookmarkAdapter.OnStoryClickListener {
                override fun onStoryClick(info: StoryInfo, position: Int) {
                    // The event is only logged when analytics is available; a null story name is
                    // logged as an empty string, along with the row's position.
                    analytics?.let { logListingBookmarkSelect(it, info.storyName ?: "", position) }
                    openEpisode(info)
                }

                override fun onMoreClick(position: Int, info: StoryInfo) {
                    showStoryOptions(position, info)
                }
            }
        }
    }

    /**Life cycle**/
    override fun getLayoutResId(): Int =
        R.layout.fragment_story_bookmark
    override fun onContentInflated(rootView: View) {
        recyclerViewContainer = rootView.findViewById(R.id.recyclerViewContainer)
        rvStoryBookmarkList = recyclerViewContainer.rvRecyclerView
        // The layout must contain a child fragment with this id, or the !! throws while the
        // content is being inflated.
        readHistory = childFragmentManager.findFragmentById(R.id.fReadHistory)!!
    }
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Paired with the unregister in onDestroyView, so login and logout events only arrive
        // while the views they touch exist.
        EventBus.getDefault().register(this)
        addLoadingIndicatorListener(recyclerViewContainer)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        removeLoadingIndicatorListener(recyclerViewContainer)
        super.onDestroyView()
    }

    override fun onContentReady() {
        // Login is checked at tap time: a reader with a cached login goes to the host listener,
        // and anyone else gets the login or register dialog.
        recyclerViewContainer.onBookmarkEmptyBtnClickListener = object : BookmarkRecyclerViewContainer.OnEmptyBtnClickListener {
            override fun onEmptyBtnClick() {
                context?.let {
                    if (LoginManager.hasCachedLogin(it)) {
                        listener?.onEmptyClick()
                    } else {
                        RequestLoginRegisterDialogFragment.show(this@BookmarkFragment2)
                    }
                }
            }
        }

        recyclerViewContainer.updateListMargin()

        // Retry repeats the whole load; cancel leaves the error view as it is.
        recyclerViewContainer.setOnGeneralErrorListener(object : GeneralErrorView.GeneralErrorListener {
            override fun onRetry() {
                loadBookmarks()
            }

            override fun onCancel() {

            }
        })

        // Clears the list before the adapter is attached, so no old stories appear until
        // loadBookmarks runs in onResume.
        resetState()
        rvStoryBookmarkList.layoutManager = LinearLayoutManager(context)
        rvStoryBookmarkList.adapter = storyBookmarkAdapter
    }

    override fun onResume() {
        super.onResume()
        // MainActivity puts this fragment back with its cached view, whose <fragment> tag does not
        // run again: the history fragment is added back, so it reloads and opens stories again.
        if (!readHistory.isAdded) {
            childFragmentManager.beginTransaction().add(readHistory, "ReadHistoryFragment").commit()
        }
        // Runs on every resume, so removals or reads made on other screens show up when the reader
        // comes back.
        loadBookmarks()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderLogin(@Suppress("UNUSED_PARAMETER") readerLoginEvent: ReaderLoginEvent) {
        loadBookmarks()
        refreshContainer()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderLogout(@Suppress("UNUSED_PARAMETER") readerLogoutEvent: ReaderLogoutEvent) {
        // No request is made on logout, since there is no session left; the list is simply
        // emptied.
        showEmptyState()
        resetState()
    }

    /**
     * Does nothing while the fragment is detached. Without a cached login it goes straight to the
     * empty state; otherwise it shows the loading indicator and asks the server for the list.
     */
    private fun loadBookmarks() {
        context?.let { context ->
            if (LoginManager.hasCachedLogin(context)) {
                showLoading()
                LoginManager.getReaderBookmarkedList(context, object : TBCBaseNetworkUtilCallback<BookmarkListResponse>() {
                    override fun onRespond(obj: BookmarkListResponse) {
                        dismissLoading()
                        recyclerViewContainer.setError(null)
                        // Each story's last episode is stored locally before the same response is
                        // shown in the list.
                        saveStories(obj.toStoryList())
                        storyBookmarkAdapter.replaceStories(obj.toStoryList())
                    }

                    override fun onFail(e: NetworkError2) {
                        dismissLoading()
                        // The order matters: showEmptyState calls setError(null), so the error has
                        // to be set after it or it would be wiped straight away.
                        showEmptyState()
                        recyclerViewContainer.setError(e)
                    }

                    // The base class handles the expiry first; this fragment then shows the expiry
                    // message and clears the list without setting an error view.
                    override fun onSessionExpired(e: NetworkError2) {
                        super.onSessionExpired(e)
                        showErrorMessage(context.getString(R.string.error_common_session_expiry_title))
                        dismissLoading()
                        showEmptyState()
                    }
                })
            } else {
                showEmptyState()
            }
        }
    }

    /**
     * Passes each story to the database helper one at a time; an empty list or a detached fragment
     * writes nothing.
     */
    private fun saveStories(list: List<StoryInfo>) {
        context?.let {
            list.forEach { story ->
                DatabaseHelper.companion.getOrCreate(it).updateLastEpisode(story)
            }
        }
    }

    private fun showEmptyState() {
        recyclerViewContainer.setError(null)
        storyBookmarkAdapter.replaceStories(null)
    }

    /**
     * The cast holds because rvStoryBookmarkList only ever receives storyBookmarkAdapter in
     * onContentReady.
     */
    private fun removeItem(position: Int) {
        (rvStoryBookmarkList.adapter as StoryBookmarkAdapter).removeStory(position)
    }

    private fun showStoryOptions(position: Int, info: StoryInfo) {
        BookmarkToolbarFragment.show(this, info, object : BookmarkToolbarFragment.BookmarkListener {
            override fun onClose() {
                context?.let { context ->
                    removeItem(position)
                    LoginManager.updateStoryBookmark(context, false, info.uuid, object : TBCBaseNetworkUtilCallback<Any>() {
                        override fun onRespond(obj: Any) {

                        }

                        override fun onFail(e: NetworkError2) {
                            showErrorDialog(e)
                        }

                        override fun onSessionExpired(e: NetworkError2) {
                            super.onSessionExpired(e)
                            showErrorMessage(context.getString(R.string.error_common_session_expiry_title))
                        }
                    })
                }

            }

            override fun onShare(info: StoryInfo) {
                NullSafeInvokers.INSTANCE.invokeIfBothNotNull(info.shareUrl, info.storyName) { safeUrl, safeName ->
                    val item = ShareTrackerItem(safeUrl, safeName, AnalyticsLogger.ShareType.STORY)
                    context?.let {
                        val shareFragment = ToolbarShareFragment.newInstance(it, item)
                        // When newInstance returns null, no share dialog is shown.
                        if (shareFragment != null) {
                            shareFragment.show(childFragmentManager, "ToolbarShareFragment")
                            // Runs the pending show transaction at once instead of waiting for the
                            // main loop.
                            childFragmentManager.executePendingTransactions()
                        } else {
                            Unit
                        }
                    }
                }
            }
        })
    }

    private fun openEpisode(info: StoryInfo) {
        hostActivity?.let {
            val intent = Intent(it, StoryEpisodeActivity::class.java)
            // The story travels to the episode screen as a Gson JSON string under the shared story
            // key, so the receiving screen has to parse it back with a compatible Gson setup.
            intent.putExtra(BundleKeys.getStoryKey(), GsonModelsKt.createGson().toJson(info))
            startActivity(intent)
        }
    }

    /**
     * Called after login so the list margin matches the new state.
     */
    private fun refreshContainer() {
        recyclerViewContainer.updateListMargin()
    }

    /**
     * Empties the list and recomputes the margin; used both at setup and after logout.
     */
    private fun resetState() {
        showEmptyState()
        recyclerViewContainer.updateListMargin()
    }
}
