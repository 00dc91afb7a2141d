package com.torvedor.enterprise.android.tbc.episode.request

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.InterstitialAdManager
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer
import com.torvedor.enterprise.android.tbc.chat.request.StoryPagingFragment
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.cache.TimeProvider
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.cache.ScreenUtilsBlur
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration
import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData
import com.torvedor.enterprise.android.tbc.episode.adapter.EpisodeListAdapter
import com.torvedor.enterprise.android.tbc.episode.fragment.EpisodeActionHandler
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryAPIDataRequest
import com.torvedor.enterprise.android.tbc.models.history.HistoryStatus
import com.torvedor.enterprise.android.tbc.models.story.StoryAPIData
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.story.StoryType
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem
import com.torvedor.enterprise.android.tbc.models.toolbar.ToolbarItem
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.request.backon.BackonRequest
import com.torvedor.enterprise.android.tbc.network.request.backon.BackonStoryCountRequest
import com.torvedor.enterprise.android.tbc.network.request.backon.BackonStoryListCheckRequest
import com.torvedor.enterprise.android.tbc.network.request.bookmark.BookmarkedStoryListCheckRequest
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.response.backon.BackonStoryCountResponse
import com.torvedor.enterprise.android.tbc.network.response.backon.BackonStoryListCheckResponse
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.toolbar.builders.ToolbarItemList
import com.torvedor.enterprise.android.tbc.others.ToolbarShareFragment
import com.torvedor.enterprise.android.tbc.toolbar.views.BookmarkItemView
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logStoryCommentCountClick
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logStoryDetailDescriptionMore
import com.tbcstory.app.android.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.cancelAll
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.errorGson
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.getRequestQueue
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.storyGson
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.networkLog
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.prepareRequest
import org.json.JSONException
import org.json.JSONObject

/**
 * Lifecycle order matters here: onAttach picks up the parent listener before onCreate reads the
 * arguments, so the story from the arguments reaches that listener. onContentInflated must bind
 * the views before any method here touches them. onResume rechecks bookmark and back-on state
 * every time the screen returns.
 */
class StoryEpisodeListFragment : EpisodeBaseFragment() {
    companion object Factory {
        /**
         * Any caller can read this, but only the companion can assign it; nothing in this class
         * reassigns it, so it keeps the value 1001.
         */
        var requestCode: Int = 1001
            private set

        /**
         * The three values go into the arguments under BundleKeys keys, and readArguments later
         * reads them back from the same keys. deeplinkParams may be null, but episodeOrder must be
         * present because readArguments casts it to a non-null SortOrder.
         */
        fun newInstance(storyInfo: StoryInfo, deeplinkParams: DeepLinkData?,
                        episodeOrder: EpisodeBaseFragment.SortOrder) =
                StoryEpisodeListFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(BundleKeys.getStoryKey(), storyInfo)
                        putSerializable(BundleKeys.getDeepLinkInfoKey(), deeplinkParams)
                        putSerializable(BundleKeys.getStoryOrderingKey(), episodeOrder)
                    }
                }
    }

    /**
     * Looks the screen name up in AppConfig's screen-name map under the story landing key. A
     * missing or null entry yields an empty string, while a non-String entry would make the cast
     * throw.
     */
    override fun getScreenName(): String =
            AppConfig.getScreenNames()[ConfigKeys.getStoryLandingKey()] as String? ?: ""
    private var storyInfo: StoryInfo? = null

    override fun getStoryInfo(): StoryInfo? {
        return storyInfo
    }

    /**
     * Every assignment made here, from readArguments and from bindStoryData after a load, forwards
     * a non-null story to the attached SceneStoryCallback. Setting null only clears the field.
     */
    override fun setStoryInfo(storyInfo: StoryInfo?) {
        this.storyInfo = storyInfo
        storyInfo?.let {
            notifyParentStory(it)
        }
    }

    /**
     * These views are bound in onContentInflated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rvEpisodeList: RecyclerView
    private lateinit var llToolbarContainer: TBCToolBarContainer
    private lateinit var tvBookName: TextView
    private lateinit var tvAuthorName: TextView
    private lateinit var rlStoryCoverContainer: RelativeLayout
    private lateinit var llMainContainer: LinearLayout
    /**
     * Set just before a bookmark update is sent and cleared in each of that request's callbacks,
     * so toggleBookmark ignores taps while one update is in flight.
     */
    var bookmarkInProgress: Boolean = false
    /**
     * Gate for sendBackonRequest: while it is true, further back-on sends are dropped. Change it
     * through setLoading so the adapter's backOnEnabled stays in step.
     */
    private var loading: Boolean = false
    /**
     * Holds the header animation last started by the scroll listener; the end and cancel listeners
     * of each animator set it back to null.
     */
    private var fadeAnimator: AnimatorSet? = null
    /**
     * Becomes true when the scroll listener starts the fade-in, which makes the title and author
     * visible, and false when it starts the fade-out. Because of this, each animation starts once
     * per crossing of the scroll threshold instead of on every scroll event.
     */
    private var headerHidden: Boolean = false
    /**
     * Holds the error message the adapter shows after a load; any non-null value makes the home
     * toolbar item unclickable.
     */
    private var filterKey: String? = null
    private var deeplinkParams: DeepLinkData? = null
    private var sectionDecoration: EdgeItemDecoration? = null
    /**
     * Set in onAttach only when the host activity implements SceneStoryCallback; otherwise it
     * stays null and story notifications are dropped.
     */
    private var listener: EpisodeBaseFragment.SceneStoryCallback? = null
    /**
     * Set by the grid fragment's refresh callback or a paging fragment's completion callback;
     * onResume consumes it with a full adapter rebind.
     */
    private var needsRefresh: Boolean = false
    /**
     * -1 means no position. A paging fragment's position callback stores an episode index here,
     * and onResume scrolls to it.
     */
    private var pendingEpisodeIndex: Int = -1
    /**
     * Bitmaps passed to createStoryPagingFragment, keyed by list position, so a later call for the
     * same position without a bitmap reuses the cached one.
     */
    private var bitmapCache: HashMap<Int, Bitmap> = HashMap()
    /**
     * Shared interstitial ad manager; onViewCreated asks it to show an ad each time this
     * fragment's view is created.
     */
    private val tracker: InterstitialAdManager = InterstitialAdManager.instance

    /**
     * Only a real change is applied, so calling setLoading(true) twice touches the adapter once,
     * and the adapter flag follows the new value.
     */
    fun setLoading(value: Boolean) {
        if (loading != value) {
            loading = value
            setAdapterLoading(value)
        }
    }

    fun setFadeAnimator(animator: AnimatorSet?) {
        this.fadeAnimator = animator
    }

    fun isHeaderHidden(): Boolean {
        return headerHidden
    }

    fun setHeaderHidden(value: Boolean) {
        this.headerHidden = value
    }

    /**
     * Acts only when the message changes: the adapter shows it as its error message, and the home
     * item's clickability is recomputed. Passing null clears the message and makes home clickable
     * again, provided the home item exists.
     */
    private fun updateFilter(value: String?) {
        if (filterKey != value) {
            filterKey = value
            storyEpisodeListAdapter.errorMessage = value
            updateHomeClickable()
        }
    }

    private fun hasFilter(): Boolean {
        return filterKey != null
    }

    /**
     * Built on first use, so the click lambdas capture this fragment. Each handler logs to
     * analytics only when analytics is non-null but opens its dialog either way. The description
     * handler logs the story name, or an empty string when no story is set.
     */
    private val storyEpisodeListAdapter by lazy {
        EpisodeListAdapter().apply {
            descriptionListener = { description ->
                val seg = this@StoryEpisodeListFragment.analytics
                if (seg != null) {
                    val story = this@StoryEpisodeListFragment.getStoryInfo()?.storyName ?: ""
                    logStoryDetailDescriptionMore(seg, story)
                }
                showFullDescription(description)
            }
            commentCountClickListener = {
                val seg = this@StoryEpisodeListFragment.analytics
                if (seg != null) {
                    logStoryCommentCountClick(seg)
                }
                showCommentDialog()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_story_episode_list
    }

    /**
     * Binds the lateinit views from the inflated layout. It has to run before bindHeader,
     * initEpisodeList, updateHomeClickable or findBookmarkItem use them.
     */
    override fun onContentInflated(rootView: View) {
        rvEpisodeList = rootView.findViewById(R.id.rvEpisodeList)
        llToolbarContainer = rootView.findViewById(R.id.llToolbarContainer)
        tvBookName = rootView.findViewById(R.id.tvBookName)
        tvAuthorName = rootView.findViewById(R.id.tvAuthorName)
        rlStoryCoverContainer = rootView.findViewById(R.id.rlStoryCoverContainer)
        llMainContainer = rootView.findViewById(R.id.llMainContainer)
    }

    /**
     * Registration pairs with the unregister in onDestroyView, so logout events reach
     * onReaderLogout only while this fragment has a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        context?.let {
            tracker.showInterstitialAd(it)
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Two of these tags match the ones used below when the share sheet and the full-description
     * dialog are shown on childFragmentManager.
     */
    override val dismissibleTags: List<String>
        get() = listOf("ToolbarShareFragment",
                "WarningViewDialogFragment",
                "StoryFullDescriptionDialogFragment")

    override fun onResume() {
        super.onResume()
        if (!isMediaReady) {
            setMediaReady(true)
        }
        // Set by the grid or paging fragment callbacks while another screen was showing. The flag
        // is cleared before the rebind, so one completion causes one refresh.
        if (needsRefresh) {
            needsRefresh = false
            storyEpisodeListAdapter.notifyDataSetChanged()
        }
        // The adapter position is one past the stored episode index, so index 3 scrolls to
        // position 4. post queues the scroll on the view's message queue, after the rebind above
        // has been requested.
        if (pendingEpisodeIndex > -1) {
            rvEpisodeList.post {
                rvEpisodeList.scrollToPosition(pendingEpisodeIndex + 1)
            }
        }
        // Both checks run on every resume for a logged-in user, so a bookmark or back-on changed
        // on another screen is picked up. Each one shows the activity's progress indicator until
        // its response arrives.
        requestBookmarkedCheck()
        requestBackonCheck()
        val seg = analytics
        if (seg != null) {
            val story = storyInfo?.storyName ?: ""
            AnalyticsLogger.instance.logCustomEventStoryLandingScreen(seg, story)
        }
    }

    /**
     * Delivered on the main thread, since resetting the bookmark icon and the adapter flag touches
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderLogout(readerLogoutEvent: ReaderLogoutEvent) {
        resetOnLogout()
    }

    private fun showFullDescription(description: String) {
        val dialog = StoryFullDescriptionDialog.FACTORY.newInstance(description)
        dialog.show(childFragmentManager, "StoryFullDescriptionDialogFragment")
    }

    /**
     * Resets local UI state only: the bookmark icon is unmarked and the adapter's back-on flag is
     * switched off.
     */
    private fun resetOnLogout() {
        clearBookmark()
        resetAdapterLoading()
    }

    /**
     * findItemView's result is nullable; when no home item is found, as for BACK_ON stories whose
     * toolbar has none, nothing changes.
     */
    private fun updateHomeClickable() {
        val homeItem = llToolbarContainer.findItemView("home")
        homeItem?.isClickable = !hasFilter()
    }

    /**
     * Does nothing without a story. The cover blur starts asynchronously, while the adapter, title
     * and author are updated right away.
     */
    private fun bindHeader() {
        getStoryInfo()?.let { storyInfo ->
            loadCoverBackground(storyInfo, llMainContainer)
            storyEpisodeListAdapter.setStoryInfo(storyInfo)
            tvBookName.text = storyInfo.storyName
            tvAuthorName.text = storyInfo.author
        }
    }

    /**
     * Runs after each load, whether it succeeded or failed, and does nothing for a null story. The
     * adapter's action listener is replaced each time with one bound to this story.
     */
    private fun initEpisodeList(storyInfo: StoryInfo?) {
        if (storyInfo != null) {
            storyEpisodeListAdapter
                    .listener = EpisodeActionHandler(this, storyInfo)

            // The decoration is created once, and only while a host activity is present because
            // resources needs one; later calls reuse it.
            if (sectionDecoration == null && hostActivity != null) {
                // Three spacing rules: 40dp for every item except the last, 15dp for the last
                // item, and 15dp at the START position of the first item.
                sectionDecoration = EdgeItemDecoration({
                    addSpace(resources.getDimensionPixelOffset(R.dimen.general_padding_40dp),
                            ContentFilter())
                    addSpace(resources.getDimensionPixelOffset(R.dimen.general_padding_15dp),
                            TrailingFilter())
                    addSpace(resources.getDimensionPixelOffset(R.dimen.general_padding_15dp),
                            LeadingFilter(),
                            EdgeItemDecoration.Decoration.DecorationPosition.START)
                })
            }
            // Removing before adding keeps a single copy of the decoration on the list when
            // initEpisodeList runs more than once.
            sectionDecoration?.let {
                rvEpisodeList.removeItemDecoration(it)
                rvEpisodeList.addItemDecoration(it)
            }

            rvEpisodeList.layoutManager =
                    LinearLayoutManager(rvEpisodeList.context,
                            LinearLayoutManager.HORIZONTAL, false)
            rvEpisodeList.adapter =
                    storyEpisodeListAdapter

            // Title and author start invisible, matching headerHidden's initial false; the fade-in
            // reveals them once the list is scrolled past the threshold.
            tvBookName.alpha = 0f
            tvAuthorName.alpha = 0f
            val fadeIn = createFadeInAnimator()
            val fadeOut = createFadeOutAnimator()

            // Accumulated horizontal scroll, captured by the listener below. Scrolling right adds
            // positive dx, and scrolling back subtracts it.
            var totalDx = 0
            rvEpisodeList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalDx += dx
                    // Offset relative to a third of the screen width
                    val offset = totalDx - com.utils.android.screen.ScreenUtils.getScreenWidth() / 3
                    // On a 1080-pixel-wide screen the threshold is 360. totalDx 400 gives offset
                    // 40, so the fade-in starts and headerHidden becomes true. Scrolling back to
                    // totalDx 300 gives offset -60 and starts the fade-out. Offsets 0 and 1 start
                    // nothing, which leaves a two-pixel dead band.
                    if (offset < 0 && isHeaderHidden()) {
                        fadeOut.start()
                        setHeaderHidden(false)
                        setFadeAnimator(fadeOut)
                    }
                    if (offset > 1 && !isHeaderHidden()) {
                        fadeIn.start()
                        setHeaderHidden(true)
                        setFadeAnimator(fadeIn)
                    }
                }
            })

            tvBookName.text = storyInfo.storyName
            tvAuthorName.text = storyInfo.author
        }
    }

    /**
     * Dropped while loading is true, or when there is no context or story uuid. loading is set
     * before the request goes out, so a second tap during the request is ignored. StoryCallback
     * clears it on failure or session expiry and fetches the new count on success.
     */
    fun sendBackonRequest() {
        if (!loading) {
            context?.let { ctx ->
                getStoryInfo()?.uuid?.let { storyUuid ->
                    setLoading(true)
                    val request: ApiRequest = BackonRequest(ctx, storyUuid)
                    val callback =
                            StoryCallback(storyUuid, this, ctx)
                    request.sendRequest<Any>(ctx, callback)
                }
            }
        }
    }

    /**
     * On success the adapter shows the server's current count. On failure a known count is raised
     * by one locally, so 7 becomes 8, and a null count stays null.
     */
    private fun requestStoryCountData(storyUuid: String) {
        context?.let { ctx ->
            val request: ApiRequest = BackonStoryCountRequest(storyUuid)
            val callback = object :
                    VolleyNetworkUtil.Callback<BackonStoryCountResponse> {
                override fun onRespond(response: BackonStoryCountResponse) {
                    storyEpisodeListAdapter.backonCount = response.currentCount
                }

                override fun onFail(error: NetworkError2) {
                    val count = storyEpisodeListAdapter.backonCount
                    if (count != null) {
                        val intValue = count.toInt()
                        storyEpisodeListAdapter.backonCount = intValue + 1
                    }
                }
            }
            request.sendRequest(ctx, callback)
        }
    }

    /**
     * Keeps the adapter's backOnEnabled equal to the loading flag; setLoading is the only caller.
     */
    private fun setAdapterLoading(value: Boolean) {
        storyEpisodeListAdapter.backOnEnabled = value
    }

    /**
     * Called by selectDeeplinkEpisode for each episode matching the deep link, and opens the scene
     * at that display position.
     */
    fun downloadSceneContent(info: StoryInfo, index: Int) {
        openScene(index)
    }

    /**
     * Arguments are read before any view exists. onAttach has already run, so the listener
     * receives the story from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    /**
     * Starts loading, or finishes the activity when the story cannot be identified.
     */
    override fun onContentReady() {
        loadOrFinish()
    }

    /**
     * Works on the passed object itself: displayStoryEpisode is replaced with a fresh copy, so
     * storyEpisode keeps the server order. For [e1, e2, e3], ASCENDING yields [e3, e2, e1], and
     * every other order leaves the copy as it is. The same object is returned.
     */
    private fun sortEpisodes(info: StoryInfo): StoryInfo {
        info.displayStoryEpisode = ArrayList()
        info.displayStoryEpisode.addAll(info.storyEpisode)
        val order = sortOrder
        when (order) {
            EpisodeBaseFragment.SortOrder.ASCENDING -> info.displayStoryEpisode.reverse()
            else -> Unit
        }
        return info
    }

    /**
     * Clearing before putAll replaces the base fragment's URL maps wholesale, so entries from an
     * earlier load cannot carry into this one. The error argument defaults to null, which clears
     * any error message.
     */
    private fun bindStoryData(info: StoryInfo, mediaUrls: HashMap<String, String>,
                              sceneUrls: HashMap<String, String>, error: NetworkError2? = null) {
        getMediaUrls().clear()
        getSceneUrls().clear()
        getMediaUrls().putAll(mediaUrls)
        getSceneUrls().putAll(sceneUrls)
        setStoryInfo(sortEpisodes(info))

        val seg = analytics
        if (seg != null) {
            val story = storyInfo?.storyName ?: ""
            AnalyticsLogger.instance.logViewStory(seg, story)
        }

        bindHeader()
        // The server's own message wins when present; otherwise the localized text for the error
        // type is used. Example: an error whose errorResponse is null falls through to getString
        // of its type's errorMessageRes, and no error at all gives null.
        var message: String? = error?.errorResponse?.message
        if (error == null || error.errorResponse == null || message == null) {
            message = error?.errorType?.let {
                getString(it.errorMessageRes)
            }
        }
        updateFilter(message)
        // These run after setStoryInfo so they see the new story. selectDeeplinkEpisode relies on
        // the displayStoryEpisode that sortEpisodes just rebuilt.
        requestBookmarkedCheck()
        requestBackonCheck()
        selectDeeplinkEpisode(info)
        recordHistory()
    }

    /**
     * A null story does nothing. Progress is shown before sending, and SessionCallbackWrapper
     * hides it before handing the result to the callback below.
     */
    fun requestStoryApiData(info: StoryInfo?) {
        info?.let { storyInfo ->
            val request = StoryAPIDataRequest(storyInfo.uuid)
            val callback = object : VolleyNetworkUtil.Callback<StoryAPIData> {

                // Kept on the callback object so onFail can swap in cached maps and onRespond can
                // fill fresh ones.
                private var mediaUrlMap: HashMap<String, String> = HashMap()
                private var sceneContentUrlMap: HashMap<String, String> = HashMap()

                override fun onRespond(story: StoryAPIData) {
                    val storyInfo = story.storyInfo
                    if (storyInfo != null) {
                        // Do some conversion for caching and make presentation easy
                        val episodeList = storyInfo.storyEpisode
                        if (episodeList.isEmpty()) {
                            logger.debug("episodeList is empty")
                        }

                        // Builds uuid-to-URL maps. An episode missing a URL gets no entry, and
                        // when two episodes share a uuid the later URL wins. With an empty list
                        // the range 0..-1 is empty and both maps stay empty.
                        for (i in 0..(episodeList.size - 1)) {
                            val uuid: String = episodeList[i].uuid
                            val mediaListUrl = episodeList[i].mediaListUrl
                            if (mediaListUrl != null) {
                                mediaUrlMap[uuid] = mediaListUrl
                            }

                            val contentUrl = episodeList[i].contentUrl
                            if (contentUrl != null) {
                                sceneContentUrlMap[uuid] = contentUrl
                            }
                        }

                        // The maps are saved under the story uuid before binding, and onFail reads
                        // them back from the same place. With a null context this block is
                        // skipped, and control falls through to the error log and finish below.
                        context?.let {
                            AppPreferences.instance.saveMediaUrlMap(it, storyInfo.uuid, mediaUrlMap)
                            AppPreferences.instance.saveSceneContentMap(it, storyInfo.uuid, sceneContentUrlMap)
                            logger.debug("mediaUrlLinkedHashMap is empty: " + mediaUrlMap.isEmpty())
                            logger.debug("sceneContentUrlHashMap is empty: " + sceneContentUrlMap.isEmpty())

                            bindStoryData(storyInfo, mediaUrlMap, sceneContentUrlMap)
                            initEpisodeList(storyInfo)
                            buildToolbar(storyInfo)
                            // Leaves onRespond, so the finish path below runs only for a missing
                            // storyInfo or context.
                            return
                        }
                    }
                    Logger.create("StoryBookmarkFragment")
                            .error("storyInfo is null")
                    hostActivity?.finish()
                }

                // Falls back to the maps cached by an earlier successful load of this story and
                // binds the story passed in. The error reaches bindStoryData only if the story has
                // no episodes or either map is empty. Example: cached media URLs with no scene
                // URLs gives the error message and an unclickable home item.
                override fun onFail(error: NetworkError2) {
                    context?.let { context ->
                        AppPreferences.instance.getMediaUrlMap(context)[storyInfo.uuid]?.let {
                            mediaUrlMap = it
                        }
                        AppPreferences.instance.getSceneContentMap(context)[storyInfo.uuid]?.let {
                            sceneContentUrlMap = it
                        }
                        if (!storyInfo.storyEpisode.isEmpty() && !mediaUrlMap.isEmpty() && !sceneContentUrlMap.isEmpty()) {
                            bindStoryData(storyInfo, mediaUrlMap, sceneContentUrlMap)
                        } else {
                            bindStoryData(storyInfo, mediaUrlMap, sceneContentUrlMap, error)
                        }
                        initEpisodeList(storyInfo)
                        buildToolbar(storyInfo)
                        // bindStoryData's updateFilter runs before buildToolbar attaches the
                        // items, so the home item's clickability is applied again here.
                        updateHomeClickable()
                    }
                }
            }
            // Any error view from a previous attempt is hidden before the new request starts.
            hideErrorView()
            val ctx = baseActivity
            ctx.showProgress("")
            request
                    .sendRequest<StoryAPIData>(
                            ctx,
                            SessionCallbackWrapper(ctx, true, callback))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an activity implementing SceneStoryCallback becomes the listener; any other host
        // leaves it null.
        if (context is EpisodeBaseFragment.SceneStoryCallback) {
            listener = context
        }
    }

    /**
     * sortOrder is cast with a non-null as, so a missing ordering argument throws. The deep-link
     * entry is removed after reading, so a fragment recreated from these same arguments does not
     * open the deep link a second time.
     */
    override fun readArguments() {
        setStoryInfo(arguments?.getSerializable(BundleKeys.getStoryKey()) as? StoryInfo)
        deeplinkParams = arguments?.getSerializable(BundleKeys.getDeepLinkInfoKey()) as? DeepLinkData
        sortOrder = arguments?.getSerializable(BundleKeys.getStoryOrderingKey()) as EpisodeBaseFragment.SortOrder
        arguments?.remove(BundleKeys.getDeepLinkInfoKey())
    }

    /**
     * Requests the story only when one with a uuid is present; otherwise the host activity is
     * finished. Without a host activity nothing happens.
     */
    private fun loadOrFinish() {
        hostActivity?.let { activity ->
            getStoryInfo()?.let {
                if (it.uuid != null) {
                    requestStoryApiData(getStoryInfo())
                    return
                }
            }
            activity.finish()
        }
    }

    /**
     * let is inline, so the bare return below leaves this whole method, and an out-of-range index
     * skips the clearing of deeplinkParams at the end.
     */
    private fun selectDeeplinkEpisode(info: StoryInfo) {
        deeplinkParams?.let { params ->
            if (params.index >= params.types.size) {
                return
            }
            // The type at the current index decides the action: episode opens matching scenes,
            // comment opens the comment dialog, and any other type does nothing.
            when (params.types[params.index]) {
                DeepLinkData.DeepLinkType.episode -> {
                    if (params.params.containsKey("episodeId")) {
                        // index is the position in displayStoryEpisode, as openScene reads it, and
                        // every episode whose uuid matches episodeId opens its scene.
                        var index = 0
                        val iterator = info.displayStoryEpisode.iterator()
                        while (iterator.hasNext()) {
                            val storyEpisode = iterator.next()
                            // Example: with displayStoryEpisode uuids [a, b, c] and episodeId b,
                            // position 1 is opened.
                            if (params.params["episodeId"] as String? == storyEpisode.uuid) {
                                downloadSceneContent(info, index)
                            }
                            ++index
                        }
                    }
                }
                DeepLinkData.DeepLinkType.comment -> showCommentDialog()
                else -> Unit
            }
        }
        // Cleared after handling, so a later bindStoryData in this fragment does not act on the
        // same link again.
        deeplinkParams = null
    }

    /**
     * Stores the story and a HistoryStatus holding its uuid, three empty strings and the current
     * Unix time. Skipped when detached or without a story.
     */
    private fun recordHistory() {
        context?.let {
            val databaseHelper = DatabaseHelper.companion.getOrCreate(it)
            getStoryInfo()?.let { storyInfo ->
                databaseHelper.saveStoryInfo(storyInfo)
                databaseHelper.saveHistoryStatus(HistoryStatus(storyInfo.uuid, "", "", "", TimeProvider.INSTANCE.currentUnixTime()))
            }
        }
    }

    /**
     * post waits for llMainContainer to be laid out, so view.width and view.height are real. The
     * bitmap is requested at a tenth of the view size, so 1080x1920 becomes 108x192, before the
     * blur keyed by story uuid runs. Glide.with(this) ties the load to this fragment's lifecycle.
     */
    private fun loadCoverBackground(info: StoryInfo, view: View) {
        llMainContainer.post {
            context?.let {
                val url = info.image?.getExpectedURL(it)
                val target = object : SimpleTarget<Bitmap>(view.width / 10, view.height / 10) {
                    override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        if (bitmap != null) {
                            ScreenUtilsBlur.blur(info.uuid, bitmap,
                                    object : ScreenUtilsBlur.BlurCallback {
                                        override fun onStart() {
                                        }

                                        override fun onSuccess(blurred: Bitmap) {
                                            // The blurred bitmap becomes the background only while
                                            // the fragment still has a context. onStart and
                                            // onError do nothing, so a failed blur leaves the
                                            // background unchanged.
                                            context?.let { context ->
                                                val drawable: Drawable = BitmapDrawable(context.resources, blurred)
                                                view.background = drawable
                                            }
                                        }

                                        override fun onError(e: OutOfMemoryError) {
                                        }
                                    })
                        }
                    }
                }
                Glide.with(this).load(url).asBitmap().into(target)
            }
        }
    }

    /**
     * Fades both texts from 0 to 1 together over 240 ms. End and cancel both pin alpha at 1 and
     * clear fadeAnimator, so an interrupted fade-in still leaves the header fully visible.
     */
    private fun createFadeInAnimator() = AnimatorSet().apply {
        this.play(ObjectAnimator.ofFloat(tvBookName,
                View.ALPHA, 0f, 1f))?.with(ObjectAnimator.ofFloat(tvAuthorName,
                View.ALPHA, 0f, 1f))
        this.duration = 240
        interpolator = DecelerateInterpolator()
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                tvBookName.alpha = 1f
                tvAuthorName.alpha = 1f
                setFadeAnimator(null)
            }

            override fun onAnimationCancel(animator: Animator) {
                tvBookName.alpha = 1f
                tvAuthorName.alpha = 1f
                setFadeAnimator(null)
            }
        })
    }

    /**
     * Mirror of the fade-in: 1 to 0 over 240 ms, with end and cancel pinning alpha at 0, so an
     * interrupted fade-out leaves the header hidden.
     */
    private fun createFadeOutAnimator() = AnimatorSet().apply {
        this.play(ObjectAnimator.ofFloat(tvBookName,
                View.ALPHA, 1f, 0f))
                .with(ObjectAnimator.ofFloat(tvAuthorName,
                        View.ALPHA, 1f, 0f))
        this.duration = 240
        interpolator = DecelerateInterpolator()
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                tvBookName.alpha = 0f
                tvAuthorName.alpha = 0f
                setFadeAnimator(null)
            }

            override fun onAnimationCancel(animator: Animator) {
                tvBookName.alpha = 0f
                tvAuthorName.alpha = 0f
                setFadeAnimator(null)
            }
        })
    }

    /**
     * A fresh item list is built and attached to the container on every load.
     */
    private fun buildToolbar(info: StoryInfo) {
        val toolbarItemList = ToolbarItemList()
        toolbarItemList.items.addAll(buildToolbarItems(info))
        toolbarItemList.attachTo(llToolbarContainer, this)
    }

    /**
     * Items are added in the order close, comment, bookmark, share, then home. Share's first flag
     * is true only for a non-blank shareUrl and false when it is null. Home is added only for
     * non-BACK_ON stories.
     */
    private fun buildToolbarItems(info: StoryInfo): List<ToolbarItem> {
        val items = ArrayList<ToolbarItem>()

        items.add(ToolbarItem(
                R.drawable.home_icon_close,
                object : TBCToolBarContainer.ToolbarItemListener {
                    override fun onClick() {
                        hostActivity?.onBackPressed()
                    }
                },
                "close", true, false))

        items.add(ToolbarItem(
                R.drawable.home_icon_comment,
                object : TBCToolBarContainer.ToolbarItemListener {
                    override fun onClick() {
                        showCommentDialog()
                    }
                },
                "comment", true, false))

        items.add(ToolbarItem(
                R.drawable.home_icon_bookmark,
                object : TBCToolBarContainer.ToolbarItemListener {
                    override fun onClick() {
                        toggleBookmark()
                    }
                },
                "bookmark", true, true))

        items.add(ToolbarItem(
                R.drawable.home_icon_share,
                object : TBCToolBarContainer.ToolbarItemListener {
                    override fun onClick() {
                        shareStory()
                    }
                },
                "share", info.shareUrl?.isNotBlank() ?: false, false))

        if (info.type != StoryType.BACK_ON) {
            items.add(ToolbarItem(
                    R.drawable.home_icon_9x9,
                    object : TBCToolBarContainer.ToolbarItemListener {
                        override fun onClick() {
                            // The grid fragment receives the same URL maps this fragment filled in
                            // bindStoryData, and its refresh callback sets needsRefresh for the
                            // next onResume. It replaces the content of flContainer and is added
                            // to the back stack under its class name.
                            NullSafeInvokers.INSTANCE.invokeIfBothNotNull(hostActivity, fragmentManager) { _: FragmentActivity, manager: FragmentManager ->
                                val gridFragment = EpisodeGridFragment.newInstance(info,
                                        getMediaUrls(), getSceneUrls())
                                gridFragment.onRefreshCallback = {
                                    needsRefresh = true
                                }
                                manager.beginTransaction()
                                        .setCustomAnimations(R.anim.general_dismiss_fadein_enter,
                                                R.anim.general_dismiss_fadein_exit,
                                                R.anim.general_dismiss_fadein_enter,
                                                R.anim.general_dismiss_fadein_exit)
                                        .replace(R.id.flContainer, gridFragment)
                                        .addToBackStack(gridFragment::class.java.name).commit()
                            }
                        }
                    },
                    "home", true, false
            ))
        }

        return items
    }

    /**
     * The icon is flipped before the request, and its new state decides both the analytics event
     * and the value sent. For example, an unbookmarked story flips to true, logs logBookmark and
     * sends true. A failed request flips the icon back; a successful one keeps it.
     */
    private fun toggleBookmark() {
        if (!bookmarkInProgress) {
            getStoryInfo()?.let { storyInfo ->
                val uuid = storyInfo.uuid

                if (uuid != null) {
                    toggleBookmarkState()
                    bookmarkInProgress = true
                    val bookmarked = findBookmarkItem().isBookmarked()

                    if (bookmarked) {
                        val seg = analytics
                        if (seg != null) {
                            val story = getStoryInfo()?.storyName ?: ""
                            AnalyticsLogger.instance.logBookmark(seg, story)
                        }
                    } else {
                        val seg = analytics
                        if (seg != null) {
                            val story = getStoryInfo()?.storyName ?: ""
                            AnalyticsLogger.instance.logRemoveBookmark(seg, story)
                        }
                    }
                    showLoading()
                    context?.let { ctx ->
                        LoginManager.updateStoryBookmark(ctx, bookmarked, uuid,
                                object : TBCBaseNetworkUtilCallback<Any?>() {
                                    override fun onRespond(response: Any?) {
                                        bookmarkInProgress = false
                                        dismissLoading()
                                    }

                                    override fun onFail(error: NetworkError2) {
                                        toggleBookmarkState()
                                        bookmarkInProgress = false
                                        dismissLoading()
                                    }

                                    override fun onSessionExpired(error: NetworkError2) {
                                        super.onSessionExpired(error)
                                        bookmarkInProgress = false
                                        dismissLoading()
                                        this@StoryEpisodeListFragment.context?.let {
                                            showMessage(it.getString(R.string.error_common_session_expiry_title))
                                        }
                                    }
                                })
                    }
                }
            }
        }
    }

    /**
     * Needs both a share URL and a story name, and the URL must also be non-empty.
     * executePendingTransactions commits the dialog right away instead of on a later main-loop
     * pass.
     */
    private fun shareStory() {
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(getStoryInfo()?.shareUrl, getStoryInfo()?.storyName) { safeUrl, safeName ->
            if (safeUrl.isNotEmpty()) {
                val tracker = ShareTrackerItem(safeUrl, safeName, AnalyticsLogger.ShareType.STORY)
                context?.let { context ->
                    val shareFragment = ToolbarShareFragment.newInstance(context, tracker)
                    if (shareFragment != null) {
                        shareFragment.show(childFragmentManager, "ToolbarShareFragment")
                        childFragmentManager.executePendingTransactions()
                    }
                }
            }
        }
    }

    /**
     * Only unmarks; a story that is not bookmarked is left alone.
     */
    private fun clearBookmark() {
        val bookmarkItem = findBookmarkItem()
        if (bookmarkItem.isBookmarked()) {
            bookmarkItem.setBookmarked(false)
        }
    }

    private fun resetAdapterLoading() {
        storyEpisodeListAdapter.backOnEnabled = false
    }

    /**
     * Used by toggleBookmark once before the request and again in onFail to undo the change.
     */
    private fun toggleBookmarkState() {
        val bookmarkItem = findBookmarkItem()
        bookmarkItem.setBookmarked(!bookmarkItem.isBookmarked())
    }

    /**
     * The non-null cast throws when no bookmark item is found or the item is another view type, so
     * callers need the toolbar from buildToolbar in place.
     */
    fun findBookmarkItem(): BookmarkItemView {
        return llToolbarContainer.findItemView("bookmark") as BookmarkItemView
    }

    /**
     * Runs only for a logged-in user with a story uuid, and sends that uuid as a one-element
     * array. The progress shown here is hidden by SessionCallbackWrapper before
     * BookmarkCheckCallback gets the result.
     */
    private fun requestBookmarkedCheck() {
        context?.let { ctx ->
            if (LoginManager.isLoggedIn(ctx)) {
                getStoryInfo()?.let {
                    it.uuid?.let { storyUuid ->
                        val request: ApiRequest = BookmarkedStoryListCheckRequest(
                                ctx, arrayOf(storyUuid))
                        val callback = BookmarkCheckCallback(
                                storyUuid, this, ctx)
                        hideErrorView()
                        val activity = baseActivity
                        activity.showProgress("")
                        request.sendRequest<BookmarkedStoryListCheckResponse>(
                                activity, SessionCallbackWrapper(activity, true, callback))
                    }
                }

            }
        }
    }

    /**
     * Same flow as requestBookmarkedCheck, here for the story's back-on status, with
     * BackonCheckCallback receiving the result.
     */
    private fun requestBackonCheck() {
        context?.let { ctx ->
            if (LoginManager.isLoggedIn(ctx)) {
                getStoryInfo()?.let {
                    it.uuid?.let { storyUuid ->
                        val request: ApiRequest = BackonStoryListCheckRequest(
                                ctx, arrayOf(storyUuid))
                        val callback = BackonCheckCallback(
                                storyUuid, this, ctx)
                        hideErrorView()
                        val activity = baseActivity
                        activity.showProgress("")
                        request.sendRequest<BackonStoryListCheckResponse>(
                                activity, SessionCallbackWrapper(activity, true, callback))
                    }
                }

            }
        }
    }

    /**
     * Reached from the adapter's comment-count click, the comment toolbar item and a comment deep
     * link. The host activity, fragment manager and story are handed to CommentDialogShower.
     */
    private fun showCommentDialog() {
        NullSafeInvokers.INSTANCE.invokeIfAllNotNull(hostActivity, fragmentManager, getStoryInfo()) { activity, manager, storyInfo ->
            CommentDialogShower.showCommentDialog(activity, manager, storyInfo)
        }
    }

    private fun notifyParentStory(info: StoryInfo) {
        listener?.onStoryLoaded(info)
    }

    /**
     * A non-null bitmap argument is cached for position, and bitmapCache's entry for position is
     * passed on, which is null when none is cached. The callbacks feed needsRefresh and
     * pendingEpisodeIndex, which onResume uses.
     */
    override fun createStoryPagingFragment(position: Int, storyInfo: StoryInfo, bitmap: Bitmap?): StoryPagingFragment {
        bitmap?.let { bitmapCache[position] = it }
        // Example: a call for position 2 with a bitmap stores it, and a later call for position 2
        // with null still passes that stored bitmap.
        return super.createStoryPagingFragment(position, storyInfo, bitmapCache[position])
                .apply {
                    setCompletionCallback {
                        this@StoryEpisodeListFragment.needsRefresh = true
                    }
                    setPositionCallback { index ->
                        this@StoryEpisodeListFragment.pendingEpisodeIndex = index
                    }
                }
    }


    /**
     * Handles the back-on send. Success fetches the new count and logs the back-on; failure and
     * session expiry clear loading so another send can start.
     */
    private class StoryCallback(
        private val storyId: String,
        private val presenter: StoryEpisodeListFragment,
        private val context: Context?)
        : TBCBaseNetworkUtilCallback<Any>() {

        override fun onRespond(response: Any?) {
            presenter.requestStoryCountData(storyId)
            // When analytics is null, ?: return leaves onRespond after the count request has
            // already been sent, skipping only the log.
            AnalyticsLogger.instance.logBackOn(presenter.analytics ?: return, presenter.storyInfo?.storyName ?: "")
        }

        override fun onFail(error: NetworkError2) {
            presenter.setLoading(false)
        }

        override fun onSessionExpired(error: NetworkError2) {
            super.onSessionExpired(error)
            presenter.context?.run {
                presenter.showErrorMessage(getString(R.string.error_common_session_expiry_title))
            }
            presenter.setLoading(false)
        }
    }

    /**
     * When refreshSession is true, hides the activity's progress indicator before forwarding each
     * outcome; with a null delegate only the indicator is hidden. All three callers here pass
     * true.
     */
    private class SessionCallbackWrapper<T>(private val session: BaseActivity,
                                            private val refreshSession: Boolean,
                                            private val delegate: VolleyNetworkUtil.Callback<T>?
    ) : VolleyNetworkUtil.Callback<T>{
        override fun onRespond(response: T) {
            if (refreshSession) {
                session.hideProgress()
            }
            delegate?.onRespond(response)
        }

        override fun onFail(error: NetworkError2) {
            if (refreshSession) {
                session.hideProgress()
            }
            delegate?.onFail(error)
        }

        override fun onSessionExpired(error: NetworkError2) {
            if (refreshSession) {
                session.hideProgress()
            }
            delegate?.onSessionExpired(error)

        }

    }

    /**
     * Logs the raw body, then parses it into BackonStoryCountResponse with storyGson. Any
     * exception, whether from parsing or thrown inside onRespond, reaches onFail as UnknownError.
     * A null body reaches no callback.
     */
    private class StoryCountResponseListener(
            val callback:  VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
    ) : Response.Listener<String> {
        override fun onResponse(response: String?) {
            networkLog.info("==================================Start Response==================================\n\n")
            networkLog.info("VolleyNetworkUtil json >>> $response")
            networkLog.info("==================================End Response==================================")
            response?.let {
                val listener = callback
                try {
                    val typeToken = object: TypeToken<BackonStoryCountResponse>() {}
                    val obj = storyGson.fromJson<BackonStoryCountResponse>(response, typeToken.type)
                    listener?.onRespond(obj)
                } catch (e: Exception) {
                    networkLog.logThrowable(e)
                    val networkError = NetworkError2.UnknownError()
                    listener?.onFail(networkError)
                }
            }
        }
    }

    /**
     * Builds and queues a Volley request for the given ApiRequest. Responses are parsed as
     * BackonStoryCountResponse, and errors are classified by ErrorResponseListener.
     */
    private class SendRequestAction(
            val client: ApiRequest,
            val context: Context,
            val callback: VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
    ) {
        fun sendRequest() {
            // Replace the token header with the current login token
            client.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            // LoginManager.getToken is read at send time, so the header carries the token that is
            // current when the request leaves.
            client.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

            // Without a request queue the call is logged and dropped; the callback is never told.
            val requestQueue = getRequestQueue(context) ?: run {
                networkLog.info("requestQueue is null")

                return
            }

            networkLog.info("==================================Start Request==================================\n\n")
            networkLog.info("VolleyNetworkUtil url >>> ${client.url}")
            networkLog.info("VolleyNetworkUtil Method >>> ${client.getRequestMethodName()}")
            networkLog.info("VolleyNetworkUtil param >>> ${client.urlParamsForGet}")
            networkLog.info("VolleyNetworkUtil header >>> ${client.getHeaders()}")
            networkLog.info("VolleyNetworkUtil body >>> ${client.getRequestBodyByteArray()}")
            client.getRequestBodyByteArray()?.let {
                networkLog.info("${it.toString(Charsets.UTF_8)}\n\n")
            }
            networkLog.info("VolleyNetworkUtil apiModule >>> ${client.getAPIModule()}")
            networkLog.info("VolleyNetworkUtil requestTag >>> ${client.getRequestTag()}")

            networkLog.info("==================================End Request==================================\n\n")
            val tbcBaseVolleyRequest =
                    TBCBaseVolleyRequest(client, StringResponseListener(callback), ErrorResponseListener(client, null, context, callback))
            // Uses the ApiRequest's timeout, zero retries and a zero backoff multiplier, so there
            // is one attempt only and a timeout goes straight to the error listener.
            tbcBaseVolleyRequest.setRetryPolicy(DefaultRetryPolicy(
                    client.timeout,
                    0,
                    0f
            ))
            tbcBaseVolleyRequest.setShouldCache(false)
            cancelAll(context, tbcBaseVolleyRequest.tag.toString())

            prepareRequest(client, false)
            requestQueue.add(tbcBaseVolleyRequest)
        }

        /**
         * Same parsing as StoryCountResponseListener: the raw body is logged and parsed with
         * storyGson, and any exception becomes UnknownError for onFail.
         */
        class StringResponseListener(
                val callback: VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
        ) : Response.Listener<String> {
            override fun onResponse(response: String?) {
                networkLog.info("==================================Start Response==================================\n\n")
                networkLog.info("VolleyNetworkUtil json >>> $response")
                networkLog.info("==================================End Response==================================")
                response?.let {
                    val listener = callback
                    try {
                        val typeToken = object: TypeToken<BackonStoryCountResponse>() {}
                        val obj = storyGson.fromJson<BackonStoryCountResponse>(response, typeToken.type)
                        listener?.onRespond(obj)
                    } catch (e: Exception) {
                        networkLog.logThrowable(e)
                        val networkError = NetworkError2.UnknownError()
                        listener?.onFail(networkError)
                    }
                }
            }
        }

        /**
         * Turns a VolleyError into a NetworkError2 and reports it as onSessionExpired or onFail. A
         * 401 can first trigger an automatic re-login when fallbackAction is supplied.
         */
        class ErrorResponseListener(
                val client: ApiRequest,
                val fallbackAction: (() -> Unit)? = null,
                val context: Context,
                val callback: VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
        ) : Response.ErrorListener {
            override fun onErrorResponse(errorMsg: VolleyError?) {
                networkLog.info("==================================Start Response==================================\n\n")
                networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $errorMsg")
                networkLog.info("==================================End Response==================================")
                // On 401, log in again with the cached login and retry the request
                if (errorMsg?.networkResponse?.statusCode == 401 && client.canTriggerSessionExpired
                        && LoginManager.hasCachedLogin(context) && fallbackAction != null) {
                    // All four conditions must hold; otherwise the error is classified directly
                    // below. After a successful auto-login fallbackAction runs, and this listener
                    // reports nothing to the callback.
                    LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                        override fun onAutoLoginSuccess() {
                            fallbackAction()
                        }

                        override fun onAutoLoginFailed(error: NetworkError2) {
                            // Classification here uses the original Volley error, not the
                            // auto-login error, with the same rules as the direct path below.
                            errorMsg.let { error ->
                                val isConnectionError = error is NetworkError || error is TimeoutError
                                val hasNetworkResponse = error.networkResponse != null
                                val hasErrorField = error.networkResponse?.data?.toString(Charsets.UTF_8)?.let {
                                    try {
                                        val obj = JSONObject(it)
                                        ErrorResponse.companion.errorFieldNames.any { errorField -> obj.has(errorField) }
                                    } catch (e: JSONException) {
                                        networkLog.logThrowable(e)
                                        false
                                    }
                                } ?: false
                                val networkError = when {
                                    isConnectionError -> {
                                        NetworkError2.ConnectionError()
                                    }
                                    hasErrorField -> {
                                        checkNotNull(error.networkResponse?.data) { "data should be present in $error for TBCServerError" }.let {
                                            try {
                                                val errorResponse: ErrorResponse = errorGson.fromJson(
                                                    it.toString(Charsets.UTF_8),
                                                    ErrorResponse::class.java
                                                )
                                                NetworkError2.ServerError(errorResponse)
                                            } catch (e: Exception) {
                                                networkLog.logThrowable(e)
                                                NetworkError2.UnknownError()
                                            }
                                        }
                                    }
                                    hasNetworkResponse -> {
                                        checkNotNull(error.networkResponse) { "errorStatusCode should not be null for TBCSystemError" }.let {
                                            NetworkError2.SystemError(it.statusCode)
                                        }
                                    }
                                    else -> {
                                        NetworkError2.UnknownError()
                                    }
                                }

                                if (client.canTriggerSessionExpired && networkError.errorCode == 401) {
                                    callback?.onSessionExpired(networkError)
                                } else {
                                    callback?.onFail(networkError)
                                }
                            }
                        }
                    })

                    return
                }

                // A null VolleyError reaches no callback.
                errorMsg?.let { error ->
                    val isConnectionError = error is NetworkError || error is TimeoutError
                    val hasNetworkResponse = error.networkResponse != null
                    // True only when the body decodes as UTF-8 JSON with at least one of
                    // ErrorResponse's error field names as a key. No body, a non-object body or
                    // invalid JSON gives false.
                    val hasErrorField = error.networkResponse?.data?.toString(Charsets.UTF_8)?.let {
                        try {
                            val obj = JSONObject(it)
                            ErrorResponse.companion.errorFieldNames.any { errorField -> obj.has(errorField) }
                        } catch (e: JSONException) {
                            networkLog.logThrowable(e)
                            false
                        }
                    } ?: false
                    // The first matching case wins: a connection or timeout error comes first,
                    // then a body with an error field becomes ServerError (or UnknownError if it
                    // fails to parse), then any other response becomes SystemError with its status
                    // code, and anything else is UnknownError. Example: a 500 with an HTML body
                    // fails JSON parsing, so it becomes SystemError(500).
                    val networkError = when {
                        isConnectionError -> {
                            NetworkError2.ConnectionError()
                        }
                        hasErrorField -> {
                            checkNotNull(error.networkResponse?.data) { "data should be present in $error for TBCServerError" }.let {
                                try {
                                    val errorResponse: ErrorResponse = errorGson.fromJson(
                                        it.toString(Charsets.UTF_8),
                                        ErrorResponse::class.java
                                    )
                                    NetworkError2.ServerError(errorResponse)
                                } catch (e: Exception) {
                                    networkLog.logThrowable(e)
                                    NetworkError2.UnknownError()
                                }
                            }
                        }
                        hasNetworkResponse -> {
                            checkNotNull(error.networkResponse) { "errorStatusCode should not be null for TBCSystemError" }.let {
                                NetworkError2.SystemError(it.statusCode)
                            }
                        }
                        else -> {
                            NetworkError2.UnknownError()
                        }
                    }

                    // Only a request allowed to trigger session expiry sends a 401 to
                    // onSessionExpired. Every other error, including a 401 from any other request,
                    // goes to onFail.
                    if (client.canTriggerSessionExpired && networkError.errorCode == 401) {
                        callback?.onSessionExpired(networkError)
                    } else {
                        callback?.onFail(networkError)
                    }
                }
            }

        }
    }

}

/**
 * True for every position except the last: with 5 items, positions 0 to 3. Without an adapter the
 * bound is -1, and no position matches.
 */
private class ContentFilter : EdgeItemDecoration.DecorationFilter {
    override fun shouldDecorate(position: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?): Boolean =
            position < (parent.adapter?.itemCount ?: 0) - 1
}

/**
 * True only for the last position: with 5 items, position 4. Without an adapter the target is -1,
 * which no position equals.
 */
private class TrailingFilter : EdgeItemDecoration.DecorationFilter {
    override fun shouldDecorate(position: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?): Boolean =
            position == (parent.adapter?.itemCount ?: 0) - 1
}

/**
 * True for position 0 whatever the item count, so a single-item list gets both the leading and the
 * trailing spacing.
 */
private class LeadingFilter : EdgeItemDecoration.DecorationFilter {
    override fun shouldDecorate(position: Int, view: View?, parent: RecyclerView, state: RecyclerView.State?): Boolean = position == 0
}
