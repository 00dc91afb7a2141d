/*
 * Shows one scene of a chat-style story as rows that the reader reveals one tap at a time, then
 * the scene's endings, then hands control to the paging host for the next scene. newInstance packs
 * the scene into the fragment's arguments. onContentReady reads them, builds the StoryChatAdapter,
 * replays rows up to a saved row and routes taps, swipe-downs and an auto-play timer into
 * showNext. showNext saves each row it shows to the reading history and may open overlay dialogs
 * that lock the chat until they close. The adapter reports clicks back through the listener
 * methods, which drive voice playback, links and ending buttons. Nested classes send a Volley
 * request that logs in again on a 401, and turn its responses and errors into callback calls.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.bookmark.toggle.BookmarkManager
import com.torvedor.enterprise.android.tbc.chat.b.Activatable
import com.torvedor.enterprise.android.tbc.chat.b.MediaDownloadListener
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.cache.PlaybackManager
import com.torvedor.enterprise.android.tbc.common.utils.gesture.GestureTouchListener
import com.torvedor.enterprise.android.tbc.common.utils.timer.ResettableCountDownTimer
import com.torvedor.enterprise.android.tbc.episode.helper.StoryPrefs
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeBaseFragment
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation
import com.torvedor.enterprise.android.tbc.models.chat.AbstractVoiceBubble
import com.torvedor.enterprise.android.tbc.models.chat.BaseImageBubble
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction
import com.torvedor.enterprise.android.tbc.models.chat.StoryEnding
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonType
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.request.backon.BackonRequest
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem
import com.torvedor.enterprise.android.tbc.others.ToolbarShareFragment
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.tbcstory.app.android.R
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the adapter's listener for row clicks, and as the target of the paging fragment's media
 * status updates through MediaDownloadListener and Activatable, so the adapter and the host both
 * steer reading through this one object.
 */
class StoryChatFragment : BaseFragment(), StoryChatAdapter.StoryChatAdapterListener, MediaDownloadListener, Activatable {

    // --- Instance state ---

    private var bookmarkState: Boolean? = null
    /**
     * Null until readArguments runs. Overlays, history saves and the ending buttons all skip their
     * work while it is null.
     */
    private var storyInfo: StoryInfo? = null

    /**
     * Set when a back-on request is sent and cleared only when that request fails or the session
     * expires, so repeated taps on the button send at most one request at a time.
     */
    private var upcomingSupportFlag = false

    private lateinit var recyclerView: RecyclerView
    private lateinit var llClickToContinue: View
    private lateinit var adapter: StoryChatAdapter

    /**
     * Position of this scene's episode. nextEpisodeIndex steps from it according to episodeOrder.
     */
    private var episodeIndex = 0
    private var sceneId = ""
    /**
     * The whole scene in reading order. shownCount marks how far into it the reader has got.
     */
    private var conversations: Array<AbstractConversation> = emptyArray()
    /**
     * Decides whether the tap hint is visible at start. onContentClick hides it again on the first
     * tap.
     */
    private var showClickToContinue = false
    /**
     * When non-null, its items are shown once after the last row. When null, the next tap after
     * the last row goes straight to the next scene.
     */
    private var storyEnding: StoryEnding? = null
    /**
     * Maps a media src to a local file path. Voice playback and duration lookups read the file
     * through it, and the adapter and overlays receive the same map.
     */
    private var mediaMap = LinkedHashMap<String, String>()
    /**
     * Id of the row the reader last reached. A match at index 1 or later makes onContentReady
     * replay the rows before it.
     */
    private var lastRowId: String? = null
    /**
     * Descending order makes the next episode the one at the lower index, and ascending the one at
     * the higher index.
     */
    private var episodeOrder = EpisodeBaseFragment.SortOrder.DESCENDING

    /**
     * Number of conversations shown so far; the next tap shows conversations[shownCount].
     */
    private var shownCount = 0
    /**
     * Keeps the endings from being added more than once: after it is set, further taps go on to
     * the next scene.
     */
    private var endingShown = false
    /**
     * Set once the reader has tapped past the last row: a next scene still downloading then opens
     * by itself when it is ready.
     */
    private var waitingForNext = false
    /**
     * False while an overlay is open. showNext does nothing then.
     */
    private var controlsEnabled = true
    /**
     * At most one voice bubble is marked playing at a time, compared by instance identity in
     * getVoicePlaybackState.
     */
    private var voicePlaybackState: VoicePlaybackState = VoicePlaybackState.VoiceStoppedState

    /**
     * Holds the overlay last shown. While it is non-null, showNext returns without doing anything.
     */
    var overlayDialog: OverlayDialogFragment? = null
    /**
     * Created in onContentReady. setControlsEnabled passes the overlay-open flag through to it.
     */
    var chatController: ChatHandler? = null

    /**
     * Called when the reader moves past the last row, the endings or a failed download. The
     * boolean tells the host whether auto play caused the move.
     */
    private var onNextListener: ((fragment: BaseFragment, isAutoPlay: Boolean) -> Unit)? = null
    /**
     * Called on a swipe down over the chat list.
     */
    private var onPreviousListener: ((fragment: BaseFragment) -> Unit)? = null
    /**
     * Receives the index computed by nextEpisodeIndex when the reader taps the ending image.
     */
    private var onEpisodeSelectedListener: ((episodeIndex: Int) -> Unit)? = null
    /**
     * Optional. Every use goes through a safe call, so without it taps still work and the timer
     * hook is simply skipped.
     */
    private var autoPlayListener: AutoPlayListener? = null

    /**
     * The host's auto-play control. The fragment reads whether auto play is running, restarts its
     * timer after each automatic step and stops it when the reader taps.
     */
    interface AutoPlayListener {
        fun isAutoPlaying(): Boolean
        fun getAutoPlayTimer(): ResettableCountDownTimer
        fun onStartAutoPlay()
        fun onStopAutoPlay()
    }

    /**
     * VoicePlayingState carries the bubble being played, so each voice row can tell whether it is
     * the one playing.
     */
    sealed class VoicePlaybackState {
        object VoiceStoppedState : VoicePlaybackState()
        class VoicePlayingState(val conversation: AbstractVoiceBubble) : VoicePlaybackState()
    }

    /**
     * Builds the fragment through an argument Bundle, so the scene is read back by readArguments
     * and is still there when the system recreates the fragment.
     */
    companion object Factory {
        /**
         * Every key that readArguments casts to a non-null type is always put here, so fragments
         * built this way can always read their arguments back.
         */
        fun newInstance(storyInfo: StoryInfo,
                        episodeIndex: Int,
                        sceneId: String,
                        conversations: Array<AbstractConversation>,
                        clickToContinue: Boolean,
                        storyEnding: StoryEnding,
                        mediaMap: LinkedHashMap<String, String>,
                        lastRowId: String?,
                        episodeOrder: EpisodeBaseFragment.SortOrder): StoryChatFragment {
            // The scene data goes only into the arguments, never straight into fields.
            // onContentReady copies it into the fields through readArguments.
            return StoryChatFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BundleKeys.getStoryKey(), storyInfo)
                    putInt(BundleKeys.getEpisodeIndexKey(), episodeIndex)
                    putString(BundleKeys.getSceneIdKey(), sceneId)
                    // An Array of conversations is Serializable, so the whole scene travels in the
                    // Bundle. readArguments casts it back to the same array type.
                    putSerializable(BundleKeys.getConversationsKey(), conversations)
                    putBoolean(BundleKeys.getClickToContinueKey(), clickToContinue)
                    putSerializable(BundleKeys.getStoryEndingKey(), storyEnding)
                    putSerializable(BundleKeys.getEpisodeMediaFilePathHashMapKey(), mediaMap)
                    // May put null. A missing or unmatched row id makes the scene start from its
                    // first row.
                    putString(BundleKeys.getRowIdKey(), lastRowId)
                    putSerializable(BundleKeys.getStoryOrderingKey(), episodeOrder)
                }
            }
        }
    }

    /**
     * Registers the host's handler for moving on. showNext, onRetryClick and the ending fallback
     * all invoke it.
     */
    fun setOnNextListener(listener: (fragment: BaseFragment, isAutoPlay: Boolean) -> Unit) {
        onNextListener = listener
    }

    /**
     * Registers the host's handler for the swipe-down gesture.
     */
    fun setOnPreviousListener(listener: (fragment: BaseFragment) -> Unit) {
        onPreviousListener = listener
    }

    /**
     * Registers the host's handler for the ending image click.
     */
    fun setOnEpisodeSelectedListener(listener: (episodeIndex: Int) -> Unit) {
        onEpisodeSelectedListener = listener
    }

    /**
     * Must be set before onContentReady for the timer's finish callback to be installed, because
     * that callback is only hooked up there.
     */
    fun setAutoPlayListener(listener: AutoPlayListener) {
        autoPlayListener = listener
    }

    /**
     * Looks the screen name up in the configured name map and falls back to an empty string when
     * the key is absent.
     */
    override fun getScreenName(): String = AppConfig.getScreenNames()[ConfigKeys.getStoryPagingScreenKey()] as String? ?: ""

    override fun getLayoutResId(): Int = R.layout.fragment_story_chat

    /**
     * The casts below cannot be checked for generic types, hence the suppression. The values put
     * by newInstance have exactly these types.
     */
    @Suppress("UNCHECKED_CAST")
    override fun readArguments() {
        arguments?.apply {
            // StoryInfo may be absent, so it is cast to a nullable type. Conversations, the media
            // map and the order below are cast to non-null types and must be present.
            storyInfo = getSerializable(BundleKeys.getStoryKey()) as StoryInfo?
            episodeIndex = getInt(BundleKeys.getEpisodeIndexKey(), 0)
            // Falls back to an empty scene id when none was put.
            sceneId = getString(BundleKeys.getSceneIdKey(), "")
            // A missing conversations entry would make this cast throw, so the fragment must come
            // from newInstance.
            conversations = getSerializable(BundleKeys.getConversationsKey()) as Array<AbstractConversation>
            // Defaults to hiding the tap hint.
            showClickToContinue = getBoolean(BundleKeys.getClickToContinueKey(), false)
            // A missing ending gives null, which makes showNext skip the ending step.
            storyEnding = getSerializable(BundleKeys.getStoryEndingKey()) as StoryEnding?
            mediaMap = getSerializable(BundleKeys.getEpisodeMediaFilePathHashMapKey()) as LinkedHashMap<String, String>
            // Absent keys give null here, which means no resume.
            lastRowId = getString(BundleKeys.getRowIdKey())
            // The stored enum is cast straight back, so nextEpisodeIndex always has an order to
            // branch on.
            episodeOrder = getSerializable(BundleKeys.getStoryOrderingKey()) as EpisodeBaseFragment.SortOrder
        }
    }

    /**
     * Views are only looked up here. Their setup waits for onContentReady, which runs after
     * inflation.
     */
    override fun onContentInflated(rootView: View) {
        // Assigns the lateinit view used for the chat list. ItemCountObserver scrolls this same
        // view.
        recyclerView = rootView.findViewById(R.id.rvStoryChat)
        llClickToContinue = rootView.findViewById(R.id.llClickToContinue)
    }

    /**
     * Step order matters here. Arguments must be read before the adapter is built, because the
     * adapter takes mediaMap. The observer must be registered before the resume rows are added, so
     * the list scrolls to the newest row.
     */
    override fun onContentReady() {
        readArguments()
        // Created before any overlay can open, because setControlsEnabled forwards its state to
        // this handler.
        chatController = ChatHandler()
        // Starts empty. Rows are added one by one through addConversation, so each insertion fires
        // the observer.
        adapter = StoryChatAdapter(Glide.with(this), emptyArray(), mediaMap, this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Every insertion, including the replayed resume rows, scrolls the list to its last item.
        adapter.registerAdapterDataObserver(ItemCountObserver(adapter, this))
        // Touches on the list itself are read as gestures, so a tap anywhere on the chat advances
        // it and a swipe down asks the host for the previous page.
        recyclerView.setOnTouchListener(object : GestureTouchListener(context) {
            override fun onSwipeDown() {
                onPreviousListener?.invoke(this@StoryChatFragment)
            }

            override fun onTap() {
                onContentClick()
            }
        })
        // The hint only shows when the arguments asked for it. onContentClick hides it after the
        // first tap.
        llClickToContinue.visibility = if (showClickToContinue) View.VISIBLE else View.GONE
        // A scene opened again from the reading history shows every row up to the saved one.
        val resumeIndex = conversations.indexOfFirst { it.id == lastRowId }
        // indexOfFirst returns -1 when no row matches, and 0 when the saved row is the first one.
        // In both cases nothing is replayed. Example: with 5 rows and lastRowId equal to the id of
        // row 3, rows 0 to 2 are added here, shownCount becomes 3, and showNext then shows row 3.
        if (resumeIndex > 0) {
            for (i in 0 until resumeIndex) {
                adapter.addConversation(conversations[i])
            }
            shownCount = resumeIndex
        }
        // Shows the first row, or the saved row on resume, without waiting for a tap.
        showNext(false)
        // Each time the shared timer finishes, this fragment advances once and restarts the timer.
        // The isResumed check keeps a fragment that is not resumed from advancing.
        autoPlayListener?.getAutoPlayTimer()?.setOnFinishCallback {
            if (autoPlayListener?.isAutoPlaying() == true && isResumed) {
                showNext(true)
                // Restarted only after showNext, so the next tick measures from the row just
                // shown.
                autoPlayListener?.getAutoPlayTimer()?.start2()
            }
        }
    }

    /**
     * The next tap or auto play tick: finish a running animation first, then show the next row, then
     * the endings of the episode's last scene, then move on to the next scene.
     */
    private fun showNext(isAutoPlay: Boolean) {
        // Input is ignored while an overlay is open or its dialog reference is still held.
        if (!controlsEnabled || overlayDialog != null) {
            return
        }
        // A tap during a row's animation only completes that animation. The next tap then shows a
        // new row.
        if (adapter.isAnimating()) {
            adapter.stopAnimations()
            return
        }
        // Three stages are taken in order: rows while shownCount < size, then the endings once,
        // then the next scene on every later call.
        if (shownCount < conversations.size) {
            val conversation = conversations[shownCount]
            val overlay = conversation.overlayAction
            // A BEFORE overlay opens before its row is added. The row is still added in this same
            // call.
            if (overlay != null && overlay.timing == OverlayAction.Timing.BEFORE) {
                showOverlay(conversation, overlay)
            }
            adapter.addConversation(conversation)
            shownCount++
            saveProgress(conversation.id)
            // An AFTER overlay is also handed to the adapter. The finish listener in showOverlay
            // clears it and refreshes the last row.
            if (overlay != null && overlay.timing == OverlayAction.Timing.AFTER) {
                adapter.overlayAction = overlay
                showOverlay(conversation, overlay)
            }
        } else if (!endingShown && storyEnding != null) {
            endingShown = true
            adapter.markLastFinishRead()
            // Without a context no endings can be built, which is treated the same as having no
            // endings.
            val endings = context?.let { storyEnding?.getEndingItems(it) } ?: emptyArray()
            // With no ending items, the move on to the next scene happens at once instead of
            // waiting for another tap. The forEach below then adds nothing.
            if (endings.isEmpty()) {
                waitingForNext = true
                onNextListener?.invoke(this, isAutoPlay)
            }
            endings.forEach { adapter.addEnding(it) }
        } else {
            // Reached after the rows and endings are used up, or when there is no ending. It is
            // also the fallback when no context is available. waitingForNext lets the host open a
            // next scene that is still downloading once it is ready.
            waitingForNext = true
            onNextListener?.invoke(this, isAutoPlay)
        }
    }

    /**
     * Starts the host's auto-play timer again. Its finish callback installed in onContentReady
     * does the advancing.
     */
    fun continueAutoPlay() {
        autoPlayListener?.getAutoPlayTimer()?.start2()
    }

    /**
     * The reader's settings stepped the font size: the rows shown are bound again with it.
     */
    fun onFontSizeChanged() {
        // May be called before onContentReady, so it rebinds only when the adapter exists.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    /**
     * Without a context nothing is saved. storyInfo may be null here.
     */
    private fun saveProgress(rowId: String) {
        context?.let {
            DatabaseHelper.companion.getOrCreate(it).saveToHistory(storyInfo, episodeIndex, sceneId, rowId)
        }
    }

    /**
     * startRect is the tapped image's place on screen, which image and video overlays zoom out of.
     */
    private fun showOverlay(conversation: AbstractConversation, overlay: OverlayAction, startRect: Rect? = null) {
        // Opens nothing when the story info is missing or the fragment is not attached to a
        // manager.
        val info = storyInfo ?: return
        val manager = fragmentManager ?: return
        // The callbacks need a non-null rect, so an empty Rect stands in when no image was tapped.
        // The dialog itself receives startRect as given, possibly null.
        val rect = startRect ?: Rect()
        // Shared by the dialog and both callbacks. It clears the adapter's overlay action and
        // redraws the last row once the overlay is done.
        val finishListener = object : OverlayDialogFragment.FinishListener {
            override fun onFinished() {
                adapter.overlayAction = null
                adapter.markLastItemChanged()
            }
        }
        // Passing true means an overlay is open, which disables taps and activates the chat
        // handler before the dialog shows.
        setControlsEnabled(true)
        overlayDialog = OverlayDialogFragment.newInstance(info, overlay, true, startRect, mediaMap).apply {
            this.finishListener = finishListener
            dismissListener = OverlayDismissCallback(info, this@StoryChatFragment, overlay, true, rect, finishListener)
            callback = OverlayControllerCallback(info, this@StoryChatFragment, overlay, true, rect, finishListener)
            show(manager, OverlayDialogFragment::class.java.name)
        }
    }

    /**
     * While an overlay is open the chat takes no taps; the overlay's dismissal hands them back.
     */
    fun setControlsEnabled(overlayOpen: Boolean) {
        // The flag is inverted: true locks the chat's taps, false unlocks them. The chat handler
        // gets the flag unchanged.
        controlsEnabled = !overlayOpen
        chatController?.setActive(overlayOpen)
    }

    // --- Scene media status, told by the paging fragment ---

    override fun isDownloading(): Boolean = waitingForNext

    /**
     * The paging fragment reports the next scene's download state here. The two adapter flags
     * follow it, so at most one of loading and retry is on.
     */
    override fun onStatusChanged(mediaDownloadStatus: MediaDownloadStatus) {
        // Status can arrive before onContentReady, so it is only applied once the adapter exists.
        if (::adapter.isInitialized) {
            adapter.showSceneLoading = mediaDownloadStatus == MediaDownloadStatus.DOWNLOADING
            adapter.showSceneDownloadRetry = mediaDownloadStatus == MediaDownloadStatus.FAILED
        }
    }

    /**
     * Counts as active only while a row animation runs, and never before the adapter exists.
     */
    override fun isActive(): Boolean = ::adapter.isInitialized && adapter.isAnimating()

    // --- Adapter events ---

    override fun onConversationClick(conversation: AbstractConversation) {
        // Rows without an overlay action ignore the click.
        conversation.overlayAction?.let { showOverlay(conversation, it) }
    }

    /**
     * The image's on-screen rect lets an image or video overlay open from the tapped thumbnail.
     */
    override fun onImageClick(imagePath: String, view: ImageView, baseImageBubble: BaseImageBubble) {
        val rect = Rect()
        // Fills rect with the view's visible bounds in screen coordinates.
        view.getGlobalVisibleRect(rect)
        baseImageBubble.overlayAction?.let { showOverlay(baseImageBubble, it, rect) }
    }

    override fun onUrlClick(url: String) {
        // Hands the link to whatever activity handles viewing that URI.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onContentClick() {
        // The first tap while the hint is visible hides it and increases the stored count of chat
        // uses. Later taps skip this block.
        if (llClickToContinue.visibility == View.VISIBLE) {
            llClickToContinue.visibility = View.GONE
            context?.let { StoryPrefs.INSTANCE.incrementStoryChatCount(it) }
        }
        // A manual tap stops auto play, and showNext is then called as a non-automatic step.
        if (autoPlayListener?.isAutoPlaying() == true) {
            autoPlayListener?.onStopAutoPlay()
        }
        showNext(false)
    }

    /**
     * Shows the loading state at once, then asks the host to fetch the next scene again as a
     * manual step.
     */
    override fun onRetryClick() {
        onStatusChanged(MediaDownloadStatus.DOWNLOADING)
        onNextListener?.invoke(this, false)
    }

    /**
     * Opens the episode next to this one in the current sort order.
     */
    override fun onEndingImageClick() {
        onEpisodeSelectedListener?.invoke(nextEpisodeIndex())
    }

    override fun onAnimationFinished() {}

    /**
     * Example: at episodeIndex 4, ASCENDING gives 5 and DESCENDING gives 3. No bounds check is
     * done here.
     */
    private fun nextEpisodeIndex(): Int = when (episodeOrder) {
        EpisodeBaseFragment.SortOrder.ASCENDING -> episodeIndex + 1
        EpisodeBaseFragment.SortOrder.DESCENDING -> episodeIndex - 1
    }

    /**
     * Does nothing without story info or a context. Each button type has its own branch below.
     */
    override fun onEndingButtonClick(endingButtonType: StoryEndingButtonType, buttonUrl: String) {
        val info = storyInfo ?: return
        val context = context ?: return
        when (endingButtonType) {
            // bookmarkState acts as a guard. It is null or false until a tap sets it, and stays
            // true after a successful bookmark. BookmarkResultCallback resets it to false on
            // failure.
            StoryEndingButtonType.BOOKMARK -> if (bookmarkState != true) {
                bookmarkState = true
                BookmarkManager.addBookmark(context, info.uuid, BookmarkResultCallback(info, this))
            }
            // At most one back-on request is sent until UpcomingSupportCallback clears the flag
            // after a failure or an expired session.
            StoryEndingButtonType.BACKON -> if (!upcomingSupportFlag) {
                upcomingSupportFlag = true
                // Sent with a retry of itself, so a 401 with a cached login triggers one new login
                // and one resend.
                SendChatRequest(BackonRequest(context, info.uuid), context, UpcomingSupportCallback(this)).sendRequest()
            }
            StoryEndingButtonType.BROWSE -> onUrlClick(buttonUrl)
            // Runs only when the host activity and its fragment manager are available.
            StoryEndingButtonType.COMMENT -> hostActivity?.supportFragmentManager?.let { ShowCommentFragment(info, it) }
            StoryEndingButtonType.SHARE -> {
                // A missing share URL or story name becomes an empty string.
                val tracker = ShareTrackerItem(info.shareUrl ?: "", info.storyName ?: "", AnalyticsLogger.ShareType.STORY)
                // Shown in this fragment's child fragment manager. newInstance may return null, in
                // which case nothing is shown.
                ToolbarShareFragment.newInstance(context, tracker)?.show(childFragmentManager, "ToolbarShareFragment")
            }
        }
    }

    /**
     * Uses identity, not equality, so only the exact bubble instance that was played reports
     * VoicePlayingState. Every other bubble reports stopped.
     */
    override fun getVoicePlaybackState(conversation: AbstractVoiceBubble): VoicePlaybackState {
        val state = voicePlaybackState
        return if (state is VoicePlaybackState.VoicePlayingState && state.conversation === conversation) state else VoicePlaybackState.VoiceStoppedState
    }

    /**
     * The length of the voice file in milliseconds; null, shown as "-", while the file is not here
     * or cannot be read.
     */
    override fun getVoiceDuration(conversation: AbstractVoiceBubble): Long? {
        // Media whose src has no local path yields null straight away.
        val path = mediaMap[conversation.media?.src] ?: return null
        val retriever = MediaMetadataRetriever()
        return try {
            // setDataSource throws a RuntimeException for a path it cannot open. That is caught
            // below and returns null.
            retriever.setDataSource(path)
            // The duration comes back as a decimal string. A missing value or text that does not
            // parse gives null.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } catch (e: RuntimeException) {
            null
        } finally {
            // Frees the retriever whether reading succeeded or not.
            retriever.release()
        }
    }

    /**
     * Tapping the playing bubble pauses it. Tapping any other bubble starts its file and marks
     * that bubble as the one playing, replacing any earlier one.
     */
    override fun onVoiceClick(conversation: AbstractVoiceBubble) {
        if (getVoicePlaybackState(conversation) is VoicePlaybackState.VoicePlayingState) {
            PlaybackManager.player.pause()
            voicePlaybackState = VoicePlaybackState.VoiceStoppedState
        } else {
            // Without a local file the tap is ignored and the state is left unchanged.
            val path = mediaMap[conversation.media?.src] ?: return
            PlaybackManager.player.play(path, 0, false)
            voicePlaybackState = VoicePlaybackState.VoicePlayingState(conversation)
        }
        // Rebinds every row, so the bubble that was playing before also redraws as stopped.
        adapter.notifyDataSetChanged()
    }

    /**
     * Leaving the screen always stops voice playback and resets the state, so no bubble shows as
     * playing on return.
     */
    override fun onPause() {
        PlaybackManager.player.pause()
        voicePlaybackState = VoicePlaybackState.VoiceStoppedState
        super.onPause()
    }

    // --- Item count observer ---

    class ItemCountObserver(
        private val adapter: RecyclerView.Adapter<*>,
        private val fragment: StoryChatFragment
    ) : RecyclerView.AdapterDataObserver() {
        /**
         * An insertion always adds at least one item, so itemCount - 1 is a valid position for the
         * newest row.
         */
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            fragment.recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    // --- Chat request and response handling ---

    class ChatResponseTypeToken : TypeToken<Any>()

    /**
     * Turns a successful body into onRespond with the parsed object. Parse failures and a null
     * parse result both become onFail with an unknown error.
     */
    class ChatResponseListener(
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : Response.Listener<String> {

        override fun onResponse(response: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            // A null body calls neither callback method.
            if (response != null) {
                try {
                    val responseObject: Any? = VolleyNetworkUtil.storyGson.fromJson<Any>(response, ChatResponseTypeToken().type)
                    // The non-null assertion throws when the body parses to null, for example the
                    // literal null. The catch below reports that as a failure. An exception thrown
                    // by onRespond itself is caught and reported the same way.
                    callback?.onRespond(responseObject!!)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.info(e.toString())
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    /**
     * Classifies a Volley error into a NetworkError2 and reports it. On a 401 it first tries a new
     * login and, if that succeeds, runs the given retry instead of reporting.
     */
    class ChatErrorListener(
        private val request: ApiRequest,
        private val retry: (() -> Unit)?,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : Response.ErrorListener {

        // True when the error body is JSON containing one of the server's error keys
        private fun isTBCErrorResponse(data: ByteArray?): Boolean {
            // No body means the error cannot be a server error response.
            if (data == null) {
                return false
            }
            val body = String(data, Charsets.UTF_8)
            val errorKeys = ErrorResponse.companion.errorFieldNames
            try {
                // A body that is not a JSON object throws JSONException, which is logged and gives
                // false.
                val json = JSONObject(body)
                // One of the known error field names at the top level is enough to count as a
                // server error.
                for (key in errorKeys) {
                    if (json.has(key)) {
                        return true
                    }
                }
            } catch (e: JSONException) {
                VolleyNetworkUtil.networkLog.info(e.toString())
            }
            return false
        }

        override fun onErrorResponse(error: VolleyError?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            // Null when there was no response at all, for example on a timeout, so such errors
            // never take the login path.
            val statusCode = error?.networkResponse?.statusCode
            // On 401 with a cached login, log in again and retry the request
            if (statusCode == 401
                && request.canTriggerSessionExpired
                && LoginManager.hasCachedLogin(context)
                && retry != null
            ) {
                LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                    // On a fresh login the request is sent again. The original error is then never
                    // reported.
                    override fun onAutoLoginSuccess() = retry()
                    override fun onAutoLoginFailed(networkError2: NetworkError2) {
                        val tbcError: NetworkError2? = if (error == null) {
                            null
                        } else {
                            // Checks run in a fixed order: connection and timeout errors first,
                            // then a recognised server error body, then any other response as a
                            // system error with its status code, else unknown.
                            val isConnectionError = error is NetworkError || error is TimeoutError
                            val hasData = error.networkResponse != null
                            val isTbcError = isTBCErrorResponse(error.networkResponse?.data)
                            if (isConnectionError) {
                                NetworkError2.ConnectionError()
                            } else if (isTbcError) {
                                val data = error.networkResponse?.data
                                    ?: throw IllegalStateException("data should be present in $error for TBCServerError")
                                try {
                                    val errorResponse = VolleyNetworkUtil.errorGson
                                        .fromJson(String(data, Charsets.UTF_8), ErrorResponse::class.java)
                                    NetworkError2.ServerError(errorResponse)
                                } catch (e: Exception) {
                                    VolleyNetworkUtil.networkLog.info(e.toString())
                                    NetworkError2.UnknownError()
                                }
                            } else if (hasData) {
                                // hasData was true because networkResponse was non-null, so this
                                // throw is not reached.
                                val status = error.networkResponse
                                    ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
                                NetworkError2.SystemError(status.statusCode)
                            } else {
                                NetworkError2.UnknownError()
                            }
                        }

                        // An error whose errorCode is 401 on a request allowed to expire the
                        // session goes to onSessionExpired. Anything else goes to onFail.
                        if (request.canTriggerSessionExpired && tbcError?.errorCode == 401) {
                            callback?.onSessionExpired(tbcError)
                        } else {
                            callback?.onFail(tbcError ?: NetworkError2.UnknownError())
                        }
                    }
                })
            } else if (error != null) {
                val isConnectionError = error is NetworkError || error is TimeoutError
                val hasData = error.networkResponse != null
                // Example: a 500 response whose JSON body lacks every error field name is neither
                // a connection error nor a server error, so it becomes SystemError(500).
                val isTbcError = isTBCErrorResponse(error.networkResponse?.data)
                val tbcError: NetworkError2 = if (isConnectionError) {
                    NetworkError2.ConnectionError()
                } else if (isTbcError) {
                    val data = error.networkResponse?.data
                        ?: throw IllegalStateException("data should be present in $error for TBCServerError")
                    try {
                        val errorResponse = VolleyNetworkUtil.errorGson
                            .fromJson(String(data, Charsets.UTF_8), ErrorResponse::class.java)
                        NetworkError2.ServerError(errorResponse)
                    } catch (e: Exception) {
                        VolleyNetworkUtil.networkLog.info(e.toString())
                        NetworkError2.UnknownError()
                    }
                } else if (hasData) {
                    val status = error.networkResponse
                        ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
                    NetworkError2.SystemError(status.statusCode)
                } else {
                    NetworkError2.UnknownError()
                }

                // Example: a 401 with no cached login reaches here. If its classified errorCode is
                // 401 and the request allows it, onSessionExpired is called rather than onFail.
                if (request.canTriggerSessionExpired && tbcError.errorCode == 401) {
                    callback?.onSessionExpired(tbcError)
                } else {
                    callback?.onFail(tbcError)
                }
            }
        }
    }

    /**
     * Sends one ApiRequest through Volley with the current login token and wires
     * ChatResponseListener and ChatErrorListener to the given callback.
     */
    class SendChatRequest(
        private val request: ApiRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : () -> Unit {
        /**
         * Implementing () -> Unit lets an instance be passed where a retry lambda is expected.
         * Invoking it re-sends the whole request once more, with no further retry.
         */
        override fun invoke() = sendRequest(null)

        /**
         * The default retry is this object itself, whose invoke resends with a null retry. The
         * first send can therefore be retried once after a new login, and the resend cannot.
         */
        fun sendRequest(retry: (() -> Unit)? = this) {
            // Replacing the tagged interceptor keeps exactly one token header and picks up a token
            // refreshed by the login on retry.
            request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            request.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
            val callback2 = callback
            val networkUtil = VolleyNetworkUtil
            val requestQueue = networkUtil.getRequestQueue(context)
            // Without a request queue the request is only logged and dropped, and the callback is
            // never called.
            if (requestQueue == null) {
                networkUtil.networkLog.info("requestQueue is null")
            } else {
                networkUtil.networkLog.info("==================================Start Request==================================\n\n")
                networkUtil.networkLog.info("VolleyNetworkUtil url >>> ${request.url}")
                networkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
                networkUtil.networkLog.info("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
                networkUtil.networkLog.info("VolleyNetworkUtil header >>> ${request.getHeaders()}")
                // Logs the body array's object form. The decoded text follows on its own line when
                // a body exists.
                networkUtil.networkLog.info("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
                val bodyBytes = request.getRequestBodyByteArray()
                if (bodyBytes != null) {
                    VolleyNetworkUtil.networkLog.info("${String(bodyBytes, Charsets.UTF_8)}\n\n")
                }
                networkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
                networkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
                networkUtil.networkLog.info("==================================End Request==================================\n\n")
                val volleyRequest = TBCBaseVolleyRequest(
                    request,
                    ChatResponseListener(callback2),
                    ChatErrorListener(request, retry, context, callback2)
                )
                // Zero Volley retries and no backoff with the request's own timeout. The only
                // resend is the login path in ChatErrorListener.
                volleyRequest.retryPolicy = DefaultRetryPolicy(request.timeout, 0, 0f)
                // Responses are never cached, so every send reaches the server.
                volleyRequest.setShouldCache(false)
                // Earlier queued requests with the same tag are cancelled first, so only the
                // newest one delivers a result.
                networkUtil.cancelAll(context, volleyRequest.tag.toString())
                networkUtil.prepareRequest(request, false)
                requestQueue.add(volleyRequest)
            }
        }
    }

    // --- Bookmark check response ---

    class BookmarkCheckTypeToken : TypeToken<BookmarkedStoryListCheckResponse>()

    /**
     * Same flow as ChatResponseListener, but the body is parsed into the bookmark check response
     * type.
     */
    class BookmarkCheckResponseListener(
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : Response.Listener<String> {

        override fun onResponse(response: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
            // A null body calls neither callback method. A null parse result fails the assertion
            // and is reported as an unknown error.
            if (response != null) {
                try {
                    val responseObject: Any? = VolleyNetworkUtil.storyGson.fromJson<Any>(response, BookmarkCheckTypeToken().type)
                    callback?.onRespond(responseObject!!)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.info(e.toString())
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    // --- Upcoming support callback ---

    class UpcomingSupportCallback(
        private val fragment: StoryChatFragment
    ) : TBCBaseNetworkUtilCallback<Any>() {

        /**
         * On success the flag stays set, so the back-on button sends nothing more from this
         * fragment.
         */
        override fun onRespond(response: Any?) {
            fragment.showMessage(fragment.getString(R.string.story_upcoming_btn_supported))
            // Analytics are only logged when the fragment has an analytics instance. A missing
            // story name is logged as an empty string.
            fragment.analytics?.let {
                AnalyticsLogger.instance.logBackOn(it, fragment.storyInfo?.storyName ?: "")
            }
        }

        override fun onFail(networkError2: NetworkError2) {
            // Clearing the flag lets the reader tap the button again.
            fragment.upcomingSupportFlag = false
        }

        override fun onSessionExpired(networkError2: NetworkError2) {
            // Runs the base handling first, then shows the session expiry title and clears the
            // flag, so the request can be tried again.
            super.onSessionExpired(networkError2)
            fragment.context?.let {
                fragment.showErrorMessage(it.getString(R.string.error_common_session_expiry_title))
            }
            fragment.upcomingSupportFlag = false
        }
    }

    // --- Bookmark result callback ---

    class BookmarkResultCallback(
        private val info: StoryInfo,
        private val fragment: StoryChatFragment
    ) : BookmarkManager.BookmarkCallBack {

        /**
         * Only success shows the bookmark icon message. Failure resets bookmarkState, so the
         * ending button can send again.
         */
        override fun onResult(success: Boolean) {
            if (success) {
                // The message is skipped when the fragment has no context.
                fragment.context?.let {
                    val icon = ContextCompat.getDrawable(it, R.drawable.home_icon_bookmark)
                    fragment.showMessageWithIcon(fragment.getString(R.string.bookmark_story_success), icon)
                }
                fragment.analytics?.let {
                    AnalyticsLogger.instance.logBookmark(it, fragment.storyInfo?.storyName ?: "")
                }
            } else {
                // Clearing the state makes the next bookmark tap send a new request.
                fragment.bookmarkState = false
                fragment.analytics?.let {
                    AnalyticsLogger.instance.logRemoveBookmark(it, fragment.storyInfo?.storyName ?: "")
                }
            }
        }
    }

    // --- Callback functions ---

    class SetFlagTrueFunction(
        private val handler: ChatHandler
    ) : () -> Unit {
        override fun invoke() = setFlagTrue()

        fun setFlagTrue() {
            handler.setActive(true)
        }
    }

    /**
     * A (String, String) -> Unit whose invoke does nothing. INSTANCE is one shared object to pass
     * where such a callback is required.
     */
    class NoOpReaderStoryFunctionOne : (String, String) -> Unit {
        companion object {
            val INSTANCE = NoOpReaderStoryFunctionOne()
        }
        override fun invoke(safeReaderId: String, safeStoryUUID: String) = handleReaderStory(safeReaderId, safeStoryUUID)
        fun handleReaderStory(safeReaderId: String, safeStoryUUID: String) {}
    }

    /**
     * Same behaviour as NoOpReaderStoryFunctionOne, with its own shared INSTANCE.
     */
    class NoOpReaderStoryFunctionTwo : (String, String) -> Unit {
        companion object {
            val INSTANCE = NoOpReaderStoryFunctionTwo()
        }
        override fun invoke(safeReaderId: String, safeStoryUUID: String) = handleReaderStory(safeReaderId, safeStoryUUID)
        fun handleReaderStory(safeReaderId: String, safeStoryUUID: String) {}
    }

}
