/*
 * Shows one episode of a story as a series of scene fragments, one at a time, in this fragment's
 * own container. It first reads the story, episode index and cover from the arguments and checks
 * content and media through the base class. Once both are ready, a SceneParserTask parses the
 * scenes and one fragment is built per scene. A saved reading position can set where the reader
 * resumes. Media is downloaded in two windows: first up to the resume scene, then the rest. Scene
 * callbacks move forward and back through sceneFragments, keeping currentSceneId and
 * latestReadingPosition up to date, and auto play shares one flag and one timer across every chat
 * scene.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.view.View
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.base.ui.widget.AutoPlayButton
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer
import com.torvedor.enterprise.android.tbc.chat.b.MediaDownloadListener
import com.torvedor.enterprise.android.tbc.chat.b.Activatable
import com.torvedor.enterprise.android.tbc.chat.c.FontSizeHelper.Companion as FontSizes
import com.torvedor.enterprise.android.tbc.chat.c.ReadingDurationTracker
import com.torvedor.enterprise.android.tbc.chat.c.SceneParserTask
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.cache.PlaybackManager
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.timer.ResettableCountDownTimer
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder
import com.torvedor.enterprise.android.tbc.episode.request.EpisodeBaseFragment
import com.torvedor.enterprise.android.tbc.episode.helper.StoryPrefs
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryEpisodeErrorRequest
import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryEpisodeXmlErrorSavingReq
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation
import com.torvedor.enterprise.android.tbc.models.chat.FullScreenConversation
import com.torvedor.enterprise.android.tbc.models.chat.Scene
import com.torvedor.enterprise.android.tbc.models.chat.SceneIdWithFragment
import com.torvedor.enterprise.android.tbc.models.chat.StoryEnding
import com.torvedor.enterprise.android.tbc.models.history.ReadEpisode
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.models.toolbar.ToolbarItem
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.others.BrightnessSettingFragment
import com.torvedor.enterprise.android.tbc.others.OthersListFragment
import com.torvedor.enterprise.android.tbc.toolbar.builders.ToolbarItemList
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.tbcstory.app.android.R
import java.lang.ref.WeakReference

/**
 * Works with state held by EpisodeBaseFragment: storyInfo, sceneId, sortOrder, downloadStatusMap,
 * downloadPaths and the fromScenePos/toScenePos download window, which this class reads and moves.
 */
class StoryPagingFragment: EpisodeBaseFragment() {
    /**
     * Index into storyInfo.getStoryEpisodeForDisplay(). Most lookups index that list directly and
     * throw when it is out of range; only reportEpisodeError checks the size first.
     */
    private var episodeIndex = 0
    /**
     * Number of parsed scenes, set in buildSceneList. It does not count the extra ending CTA
     * fragment, and it is both the end of the second download window and the upper bound for a
     * resume position.
     */
    private var sceneCount = 0
    /**
     * Changed only inside startAutoPlay and stopAutoPlay, so analytics are logged only on a real
     * change. Chat scenes read it through their AutoPlayListener.
     */
    private var autoPlaying = false
    /**
     * Called every time all scenes are ready, before parsing starts, so it can fire again after an
     * episode switch.
     */
    private var completionCallback: (() -> Unit)? = null
    private var positionCallback: ((Int) -> Unit)? = null
    /**
     * Set to true only when the saved history belongs to the episode now open; processSceneList
     * recomputes it for each episode.
     */
    private var resumingFromHistory = false
    /**
     * Cover image from the arguments, handed to the loading fragment in place of the bitmap passed
     * to createStoryLoadingFragment.
     */
    private var coverBitmap: Bitmap? = null
    /**
     * Keeps showScenes from logging a reading start more than once per fragment instance.
     * resetForEpisode does not clear it, so openEpisode logs the new episode itself.
     */
    private var analyticsReported = false
    /**
     * Ordered scene id and fragment pairs that every navigation lookup uses. Positions match the
     * parsed scene list only when each scene produced exactly one fragment. A final full-screen
     * scene adds one extra entry after itself.
     */
    private var sceneFragments: ArrayList<SceneIdWithFragment> = arrayListOf()
    /**
     * Created on first access, with getAutoPlayDelay() passed as both arguments. The same instance
     * goes to every chat scene through AutoPlayListener, so one timer drives auto play for the
     * whole episode.
     */
    private val mAutoPlayCountDownTimer by lazy { ResettableCountDownTimer(getAutoPlayDelay(), getAutoPlayDelay()) }
    /**
     * The placeholder matches no scene id, so indexOfScene returns -1 until a scene is shown, and
     * onSceneUpdated skips its advance step until then.
     */
    private var currentSceneId = "NOT SET YET"
    /**
     * Index in the parsed scene list of the scene saved in history, or -1 when no scene matched.
     */
    private var resumeScenePosition = -1
    /**
     * Furthest sceneFragments position shown so far, or -1. Going back never lowers it, and auto
     * play can jump forward to it.
     */
    private var latestReadingPosition = -1

    /**
     * Looks the name up in the config map. A missing or null entry gives "", while a value that is
     * not a String makes the cast throw.
     */
    override fun getScreenName() = AppConfig.getScreenNames()[ConfigKeys.getStoryPagingScreenKey()] as String? ?: ""
    fun setCompletionCallback(callback: (() -> Unit)?) {
        this.completionCallback = callback
    }
    fun getPositionCallback(): ((Int) -> Unit)? {
        return this.positionCallback
    }
    /**
     * Listeners read the callback through getPositionCallback each time they fire, so a callback
     * set after the loading fragment exists still receives positions.
     */
    fun setPositionCallback(callback: ((Int) -> Unit)?) {
        this.positionCallback = callback
    }
    override fun getLayoutResId() = R.layout.fragment_chat_paging

    /**
     * The loading screen and the scenes take turns in this fragment's own container. Once the
     * fragment is removed there is none, as in the base class, and nothing is shown.
     */
    override fun getSceneFragmentManager(): FragmentManager? = if (isAdded) childFragmentManager else null

    /**
     * The reader's toolbar, shown under the scenes all the time: a tap on a scene moves the story
     * on, and no scene hides or shows a toolbar. Its items open the other episodes and the settings
     * over the reader, on the back stack that their close pops.
     */
    override fun onContentInflated(rootView: View) {
        // The home item comes first and the settings item second; the strings "others" and
        // "setting" go to ToolbarItem along with two flags.
        val toolbarItemList = ToolbarItemList()
        toolbarItemList.items.add(ToolbarItem(R.drawable.home_icon_9x9, object : TBCToolBarContainer.ToolbarItemListener {
            // The list is given the current storyInfo, and a choice goes through openEpisode, the
            // same path used by the episode choice at a chat scene's ending.
            override fun onClick() = showToolbarFragment(OthersListFragment().apply {
                arguments = Bundle().apply { putSerializable(BundleKeys.getStoryKey(), storyInfo) }
                listener = object : OthersListFragment.OnOthersSelectedListener {
                    override fun onOthersSelected(position: Int) = openEpisode(position)
                }
            })
        }, "others", true, false))
        toolbarItemList.items.add(ToolbarItem(R.drawable.reading_icon_setting, object : TBCToolBarContainer.ToolbarItemListener {
            override fun onClick() = showToolbarFragment(BrightnessSettingFragment().apply {
                // Passes in the current auto-play state so the panel's button starts out matching
                // it.
                setAutoPlaying(this@StoryPagingFragment.autoPlaying)
                setOnFontSizeClick {
                    // The size is cycled first. Then each chat scene in the episode is told,
                    // including scenes not on screen, so fragments already built pick up the new
                    // size. Intro fragments fail the safe cast and are skipped.
                    FontSizes.cycleSize(it.requireContext())
                    sceneFragments.forEach { scene -> (scene.baseFragment as? StoryChatFragment)?.onFontSizeChanged() }
                }
                // Any status other than PLAY stops auto play with the default stop message.
                setOnAutoPlayChanged { if (it == AutoPlayButton.PlayStatus.PLAY) startAutoPlay() else stopAutoPlay() }
            })
        }, "setting", true, false))
        toolbarItemList.attachTo(rootView.findViewById(R.id.llToolbarContainer), this)
    }

    private fun showToolbarFragment(fragment: BaseFragment) {
        // Adds the panel over android.R.id.content through the parent fragment manager, not the
        // child one, so it covers the whole window. Nothing happens when the fragment is detached
        // and fragmentManager is null.
        fragmentManager?.beginTransaction()?.add(android.R.id.content, fragment)?.addToBackStack(null)?.commit()
    }

    /**
     * Just for re-init episode when opening another episode.
     */
    private fun resetForEpisode(index: Int) {
        episodeIndex = index
        sceneCount = 0
        // Back to the placeholder, so indexOfScene returns -1 until the new episode shows a scene.
        currentSceneId = "NOT SET YET"
        // A fresh list drops the previous episode's fragments from every position and id lookup.
        sceneFragments = arrayListOf()
        sceneFragments.clear()
        resumeScenePosition = -1
        resumingFromHistory = false
        latestReadingPosition = -1
        coverBitmap = null
    }
    override fun onContentReady() {
        // Arguments are read and loading starts before the tracker call, so the tracker sees the
        // episode index from the arguments.
        readArguments()
        context?.let {
            val storyName = storyInfo?.storyName ?: ""
            val episodeName = storyInfo?.getStoryEpisodeForDisplay()?.get(episodeIndex)?.title ?: ""
            // Missing names are sent as empty strings; a getStoryEpisodeForDisplay list shorter
            // than episodeIndex makes get throw.
            ReadingDurationTracker.INSTANCE.onStartReading(it, storyName, episodeName)
        }
    }

    override fun readArguments() {
        val arguments = this.arguments
        if (arguments != null) {
            // The arguments must hold a StoryInfo under this key; a missing value makes the
            // non-null cast throw. A missing episode index reads as 0 and a missing bitmap as
            // null.
            this.storyInfo = arguments.getSerializable(BundleKeys.getStoryKey()) as StoryInfo
            this.episodeIndex = arguments.getInt(BundleKeys.getEpisodeIndexKey())
            this.coverBitmap = arguments.getParcelable(BundleKeys.getEpisodeCoverBitmapKey())
        }
        // Runs even without arguments, and then uses whatever storyInfo is already set;
        // loadEpisode does nothing when it is null.
        initEpisode()
    }

    private fun initEpisode() {
        loadEpisode(false)
    }

    private fun loadEpisode(isForcedRedownload: Boolean) {
        storyInfo?.let {
            // Has the base class check the episode's content and media; with no storyInfo nothing
            // is checked.
            checkContentAndMedia(it, episodeIndex)
        }
    }

    /**
     * Does nothing until both the download and the content are reported ready.
     */
    override fun tryShowScene(sceneNumber: Int, storyInfo: StoryInfo) {
        Logger.create(EpisodeBaseFragment.getTagValue()).debug("in onDirectToNextPage > mSceneMediaListDownloaded:" + isDownloadDone() + " mSceneContentDownloaded:" + isContentReady())
        if (isDownloadDone() && isContentReady()) {
            // The number passed in becomes episodeIndex, so every later lookup uses it as an index
            // into the episode list.
            episodeIndex = sceneNumber
            onAllScenesReadyInternal(true)
        }
    }

    private fun onAllScenesReadyInternal(isForcedRedownload: Boolean) {
        // The episode is recorded as read before parsing, so it counts as read even when parsing
        // then returns nothing.
        saveReadEpisode()
        completionCallback?.invoke()
        object : SceneParserTask() {
            // Held weakly so the task does not keep the context alive. If the context is gone when
            // parsing ends, no scenes are built and no retry screen is shown either.
            private val contextRef = WeakReference(context)

            override fun onPostExecute(parsed: Any?) {
                super.onPostExecute(parsed)
                @Suppress("UNCHECKED_CAST")
                val result = parsed as XmlResult<ArrayList<Scene>>?
                if (result != null && result.value?.size != 0) {
                    if (contextRef.get() != null) {
                        buildSceneList(result, isForcedRedownload)
                    }
                    return
                }
                val name = this@StoryPagingFragment::class.java.name
                Logger.create(name).debug("Null/Empty content after Xml is parsed")
                storyInfo?.let { showRetryFragment(it, episodeIndex) }
            }
        }.execute(sceneId)
    }

    private fun buildSceneList(result: XmlResult<ArrayList<Scene>>?, isForcedRedownload: Boolean) {
        if (result != null) {
            result.value?.let {
                // Set before building fragments, since processSceneList and the download window
                // both depend on it.
                sceneCount = it.size
                processSceneList(it, isForcedRedownload)
            }
            // Errors are reported even when value is null, so partial parse problems still reach
            // the server.
            reportEpisodeError(result.context)
        }
    }

    private fun processSceneList(scenes: ArrayList<Scene>, isForcedRedownload: Boolean) {
        // History is looked up by story uuid; the status is null without a context or storyInfo.
        val status = context?.let { safeContext ->
            storyInfo?.let { DatabaseHelper.companion.getOrCreate(safeContext).getHistoryStatus(it.uuid) }
        }
        val statusEpisodeId = status?.episodeId
        val statusSceneId = status?.sceneId
        val statusRowId = status?.rowId
        logger.info("HistoryStatus: statusEpisodeId: $statusEpisodeId statusRowId: $statusRowId")
        resumingFromHistory = false
        storyInfo?.let {
            // Resumes only when the saved episode uuid equals the uuid of the episode being
            // opened.
            if (it.getStoryEpisodeForDisplay()[episodeIndex].uuid == statusEpisodeId) {
                resumingFromHistory = true
            }
        }

        // Resume from the scene saved in the reading history
        val startingScene = scenes.firstOrNull { it ->
            it.id == statusSceneId
        }
        // -1 when no scene matched. The window change below still happens when resumingFromHistory
        // is false, as long as the saved scene id is found in this episode.
        val startScenePosition = scenes.indexOf(startingScene)
        if (startScenePosition != -1) {
            // The first download window ends just after the resume scene, so every scene up to and
            // including it is fetched first. For example, a saved scene at index 3 gives
            // toScenePos 4. With no match, toScenePos is left as it was.
            toScenePos = startScenePosition + 1
        }
        // Fragments are built in a temporary list and swapped in at the end, so sceneFragments
        // never holds a half-built list.
        val tempSceneFragments = arrayListOf<SceneIdWithFragment>()
        for (scene in scenes) {
            // Only scenes with no status yet become PENDING, so a rebuild keeps statuses such as
            // DOWNLOADED. A null id is stored under "".
            if (downloadStatusMap[scene.id] == null) {
                updateMediaDownloadStatus(scene.id ?: "", MediaDownloadStatus.PENDING)
            }
        }
        for (scene in scenes) {
            // indexOf returns the first equal element, so this is the scene's own position only
            // when no earlier scene equals it.
            val index = scenes.indexOf(scene)
            if (index > -1) {
                when (scene.sceneMeta) {
                    // Full screen for intro / ending
                    Scene.SceneMeta.FULL_SCREEN -> {
                        val firstChatFragment = tempSceneFragments.firstOrNull { it.baseFragment is StoryChatIntroFragment }
                        Logger.create(EpisodeBaseFragment.getTagValue()).debug("listContainsSceneIntroScene:$firstChatFragment ")
                        // One past the last non-intro fragment built so far. An empty list gives
                        // -1 + 1 = 0, so a full-screen scene at index 0 counts as the first.
                        val firstChatIndex = tempSceneFragments.indexOfLast { it.baseFragment !is StoryChatIntroFragment } + 1
                        val isFirstChat = index == firstChatIndex
                        Logger.create(EpisodeBaseFragment.getTagValue()).debug("firstSceneIntroScenePosition:$firstChatIndex ")
                        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(storyInfo, context) { safeStoryInfo, safeContext ->
                            val isSceneExisted = firstChatFragment != null
                            // The tap-to-continue hint goes only on the first intro, when no
                            // earlier intro fragment exists and the preference allows it.
                            val shouldShowToContinue = !isSceneExisted && isFirstChat && StoryPrefs.INSTANCE.canShowSceneIntroClick(safeContext)
                            Logger.create(EpisodeBaseFragment.getTagValue()).debug("SceneIntro shouldShowToContinue: $shouldShowToContinue")
                            val isLastFullScreen = index == scenes.size - 1
                            val fullScreenFragment = createFullScreenScene(safeStoryInfo, scene, shouldShowToContinue)
                            fullScreenFragment?.let {
                                tempSceneFragments.add(SceneIdWithFragment(scene.id ?: "", it))
                                if (isLastFullScreen) {
                                    // The ending CTA fragment has no scene and an empty row id. It
                                    // is appended only when the last scene is full-screen and its
                                    // fragment was built.
                                    val endingChatFragment = createChatScene(safeStoryInfo, null, index, scenes.size, "", false, true)
                                    tempSceneFragments.add(SceneIdWithFragment("EXTRA_CHAT_FRAGMENT_FOR_ENDING_CTA", endingChatFragment))
                                    // The ending CTA has no media; mark it so it is not downloaded
                                    downloadStatusMap["EXTRA_CHAT_FRAGMENT_FOR_ENDING_CTA"] = MediaDownloadStatus.NONE
                                }
                            }
                        }
                    }

                    Scene.SceneMeta.MESSAGE, Scene.SceneMeta.CHAT -> {
                        // Sets how far each chat scene starts out. With the saved scene at 3,
                        // scene 1 gets its last conversation id (fully read), scene 3 gets the
                        // saved row id, and scene 5 gets null (unread). When not resuming, every
                        // scene gets null.
                        val status = if (resumingFromHistory && startScenePosition > -1) {
                            // when(true) takes the first branch whose condition is true.
                            when(true) {
                                (index == startScenePosition) -> {
                                    statusRowId
                                }
                                (index > startScenePosition) -> {
                                    null
                                }
                                else -> {
                                    val conversations = scene.conversations
                                    val lastConversation = conversations.lastOrNull()
                                    lastConversation?.id
                                }
                            }
                        } else null
                        val firstChatFragment = tempSceneFragments.firstOrNull { it.baseFragment is StoryChatFragment }
                        Logger.create(EpisodeBaseFragment.getTagValue()).debug("listContainsChatScene:$firstChatFragment ")
                        // Same counting as for intros: one past the last fragment that is not a
                        // chat fragment.
                        val storyChatIndex = tempSceneFragments.indexOfLast { it.baseFragment !is StoryChatFragment } + 1
                        val isFirstChat = index == storyChatIndex
                        Logger.create(EpisodeBaseFragment.getTagValue()).debug("firstChatScenePosition:$storyChatIndex ")
                        // Every scene after the resume point, and every scene when not resuming,
                        // counts as a first read.
                        val isFirstTimeRead = status == null
                        context?.let { safeContext ->
                            val isSceneExisted = firstChatFragment != null
                            val shouldShowClickToContinue = !isSceneExisted && isFirstTimeRead && isFirstChat && StoryPrefs.INSTANCE.canShowStoryChatClick(safeContext)
                            Logger.create(EpisodeBaseFragment.getTagValue()).debug("shouldShowClickToContinue:$shouldShowClickToContinue isFirstTimeReadThisEpisode:$isFirstTimeRead isCurrentlyFirstChatScene:$isFirstChat")
                            storyInfo?.let { info ->
                                val finalFragment = createChatScene(info, scene, index, scenes.size, status, shouldShowClickToContinue, false)
                                tempSceneFragments.add(SceneIdWithFragment(scene.id ?: "", finalFragment))
                            }
                        }
                    }
                    else -> { // skip
                    }
                }
            }
        }

        sceneFragments = arrayListOf()
        sceneFragments.addAll(tempSceneFragments)


        // Checked in showScenes against sceneCount and the fragment list before use.
        resumeScenePosition = startScenePosition
        // Starts the first download with the window set above.
        storyInfo?.let { downloadScenes(it, it.uuid, it.getStoryEpisodeForDisplay()[episodeIndex].uuid) }
    }

    override fun onDestroy() {
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(context, analytics) { _, _ -> }
        super.onDestroy()
    }

    /**
     * Skipped silently while detached; both ids must be non-empty for the record to be saved.
     */
    private fun saveReadEpisode() {
        activity?.let {
            val db = DatabaseHelper.companion.getOrCreate(it)
            val storyId = storyInfo?.uuid ?: ""
            val episodeId = storyInfo?.getStoryEpisodeForDisplay()?.get(episodeIndex)?.uuid ?: ""
            if (storyId.isNotEmpty() && episodeId.isNotEmpty()) {
                db.saveReadEpisode(ReadEpisode(storyId, episodeId))
            } else {
                logger.error("Failed to save ReadEpisode > storyId: $storyId episodeId: $episodeId")
            }
        }
    }

    private fun reportEpisodeError(xmlError: XmlErrorHolder) {
        val formattedError = xmlError.toMessage()
        // Only a non-empty message is sent. Each guard below returns quietly when context, story,
        // episode list, index or uuid is missing.
        if (formattedError.isNotEmpty()) {
            val context = context ?: return
            val storyInfo = storyInfo ?: return
            val episodes = storyInfo.getStoryEpisodeForDisplay() ?: return
            if (episodes.size <= episodeIndex) return
            val episode = episodes[episodeIndex]
            val uuid = episode.uuid ?: return
            val storyName = storyInfo.storyName ?: ""
            val episodeName = episode.title ?: ""
            // The request is keyed by episode uuid and carries the message with the story and
            // episode names.
            val news = StoryEpisodeErrorRequest(uuid, StoryEpisodeXmlErrorSavingReq(formattedError, storyName, episodeName))
            news.sendRequest<Any>(context, null)
        }
    }

    override fun onAllScenesReady() {
        // A copy of the keys is taken once, so positions refer to this snapshot.
        val sceneIds = ArrayList(downloadStatusMap.keys)
        var hasDownloaded = false
        var hasDownloading = false
        var hasFailed = false
        // Positions are taken as indexes into the key list of downloadStatusMap, so this window is
        // read in the map's key order. Only keys inside [fromScenePos,
        // toScenePos) count, and positions past the key list are skipped.
        for (position in fromScenePos until toScenePos) {
            if (position < sceneIds.size) {
                when (downloadStatusMap[sceneIds[position]]) {
                    MediaDownloadStatus.DOWNLOADED -> hasDownloaded = true
                    MediaDownloadStatus.DOWNLOADING -> hasDownloading = true
                    MediaDownloadStatus.FAILED -> hasFailed = true
                    else -> {
                    }
                }
            }
        }
        // A failure anywhere in the window wins, and the retry screen is shown even if other
        // scenes have downloaded.
        if (hasFailed) {
            storyInfo?.let { showRetryFragment(it, episodeIndex) }
        } else if (hasDownloaded && !hasDownloading && !hasFailed) {
            // Here the same positions index sceneFragments, not the key list.
            for (position in fromScenePos until toScenePos) {
                if (position < sceneFragments.size) {
                    val fragment = sceneFragments[position].baseFragment
                    val sceneId = sceneFragments[position].sceneId
                    if (downloadStatusMap[sceneId] == MediaDownloadStatus.DOWNLOADED) {
                        // Downloaded media paths reach each fragment through its arguments; a
                        // missing entry gives an empty map.
                        val mediaMap = downloadPaths[sceneId] ?: LinkedHashMap()
                        fragment.arguments?.putSerializable(BundleKeys.getEpisodeMediaFilePathHashMapKey(), mediaMap)
                        Logger.create(EpisodeBaseFragment.getTagValue()).debug("firstTimeDownloadedMedia > $sceneId > ${mediaMap.size}")
                    }
                }
            }
            // Handler() posts on the calling thread's looper, and the scenes appear after one
            // second.
            Handler().postDelayed({ showScenes() }, 1000L)
        }
    }

    private fun showScenes() {
        // Resumes only for a saved scene in this episode whose position exists in both the parsed
        // scenes and the fragment list; otherwise the first scene is shown.
        if (resumingFromHistory && resumeScenePosition >= 0 && resumeScenePosition < sceneCount && sceneFragments.size > resumeScenePosition && resumeScenePosition >= 0) {
            showSceneAt(resumeScenePosition)
        } else {
            showFirstScene()
        }
        // The rest of the episode starts downloading only after the first scene is on screen.
        downloadRemainingMedia()
        if (!analyticsReported) {
            analytics?.let {
                val storyName = storyInfo?.storyName ?: ""
                val episodeName = storyInfo?.getStoryEpisodeForDisplay()?.get(episodeIndex)?.title ?: ""
                AnalyticsLogger.instance.logReadingStart(it, storyName, episodeName, "")
            }
            analyticsReported = true
        }
    }

    private fun showFirstScene() {
        // The first scene is shown only while the window still starts at 0. Once
        // fromScenePos has moved on, nothing is shown here.
        if (fromScenePos == 0) {
            val fragment = sceneFragments.firstOrNull()
            if (fragment != null) {
                getSceneFragmentManager()?.let {
                    // commitAllowingStateLoss does not throw once state is saved, but the
                    // transaction can then be lost.
                    it.beginTransaction().replace(R.id.flContainer, fragment.baseFragment).commitAllowingStateLoss()
                    updateCurrentDisplayingInfo(fragment.sceneId)
                }
            }
        }
    }

    private fun showSceneAt(position: Int) {
        // Throws if position is out of range; showScenes checks the bounds first. Without a
        // fragment manager nothing is shown.
        val lastReadScene = sceneFragments[position]
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(lastReadScene, getSceneFragmentManager()) { safeLastReadScene, safeFragmentManaager ->
            safeFragmentManaager.beginTransaction().replace(R.id.flContainer, safeLastReadScene.baseFragment).commitAllowingStateLoss()
            updateCurrentDisplayingInfo(safeLastReadScene.sceneId)
        }
    }

    private fun downloadRemainingMedia() {
        // After the first window is shown, the download window moves on to the rest of the
        // episode. For example, with toScenePos 4 and sceneCount 10, the new window is
        // [4, 10). When the first window already reached sceneCount, nothing more is downloaded.
        if (toScenePos != sceneCount) {
            // fromScenePos is no longer 0 after this, so a later showFirstScene call shows
            // nothing.
            fromScenePos = toScenePos
            toScenePos = sceneCount
            storyInfo?.let {
                Logger.create(EpisodeBaseFragment.getTagValue()).debug("downloadRemainingMedia")
                downloadScenes(it, it.uuid, it.getStoryEpisodeForDisplay()[episodeIndex].uuid)
            }
        }
    }

    override fun onSceneUpdated(latestUpdateSceneId: String) {
        // Updates for ids not in sceneFragments are ignored.
        val position = indexOfScene(latestUpdateSceneId)
        if (position > -1) {
            val fragment = sceneFragments[position].baseFragment
            if (downloadStatusMap[latestUpdateSceneId] == MediaDownloadStatus.DOWNLOADED) {
                val mediaMap = downloadPaths[latestUpdateSceneId] ?: LinkedHashMap()
                // Hands the media paths to the fragment through its arguments, as onAllScenesReady
                // does.
                fragment.arguments?.putSerializable(BundleKeys.getEpisodeMediaFilePathHashMapKey(), mediaMap)
            }
            val previousPosition = position - 1
            if (previousPosition >= 0) {
                sceneFragments[previousPosition].sceneId
                val previousFragment = sceneFragments[previousPosition].baseFragment
                val status = downloadStatusMap[latestUpdateSceneId]
                if (status != null) {
                    // The fragment before any updated scene must implement MediaDownloadListener;
                    // otherwise this cast throws ClassCastException.
                    val bufferingFragment = previousFragment as MediaDownloadListener
                    // The scene before the updated one is told its next scene's status, so it can
                    // show or end a buffering state.
                    bufferingFragment.onStatusChanged(status)
                    val currentPosition = indexOfScene(currentSceneId)
                    if (currentPosition != -1) {
                        val currentFragment = sceneFragments[currentPosition].baseFragment
                        // The displayed scene was waiting for this one, move on now that it is ready
                        if (previousPosition == currentPosition && bufferingFragment.isDownloading()) {
                            // Moves the window start to the scene about to be shown.
                            fromScenePos = currentPosition + 1
                            showNextScene(currentFragment, fragment, latestUpdateSceneId)
                        }
                    }
                }
            }
        }
    }

    /**
     * The first conversation must be a FullScreenConversation. Any other type shows the retry
     * screen and returns null, and a scene with no conversations returns null without it.
     */
    private fun createFullScreenScene(info: StoryInfo, scene: Scene, showToContinue: Boolean): StoryChatIntroFragment? {
        val mediaMap = downloadPaths[scene.id] ?: LinkedHashMap()
        var fullScreenConversation: FullScreenConversation? = null
        scene.conversations.firstOrNull()?.let {
            if (it is FullScreenConversation) {
                fullScreenConversation = it
            } else {
                storyInfo?.let { safeStoryInfo -> showRetryFragment(safeStoryInfo, episodeIndex) }
            }
        }
        val conversation = fullScreenConversation ?: return null
        val fragment = StoryChatIntroFragment.newInstance(info, episodeIndex, scene.id, conversation, showToContinue, mediaMap)
        // A retry downloads the whole episode again with the current window.
        fragment.onRetry = {
            storyInfo?.let { safeStoryInfo ->
                downloadScenes(safeStoryInfo, safeStoryInfo.uuid, safeStoryInfo.getStoryEpisodeForDisplay()[episodeIndex].uuid)
            }
        }
        // A dismissal not made by the user is passed on as auto play.
        fragment.onDismiss = { introFragment, byUser ->
            goToNextScene(introFragment, scene.id ?: "", !byUser)
        }
        // onComplete leads to the previous scene.
        fragment.onComplete = {
            goToPreviousScene(it, scene.id ?: "")
        }
        // Both navigation methods read this transition to choose their animations.
        fragment.transition = scene.transition
        return fragment
    }

    private fun createChatScene(info: StoryInfo, scene: Scene?, index: Int, total: Int, lastRowId: String?, showClickToContinue: Boolean, isEndingCta: Boolean): StoryChatFragment {
        val mediaMap = downloadPaths[scene?.id] ?: LinkedHashMap()
        // Each chat scene gets its own StoryEnding with its index and the total scene count.
        val ending = StoryEnding(info, episodeIndex, index, total, sortOrder)
        val fragment = StoryChatFragment.newInstance(info, episodeIndex, scene?.id ?: "", scene?.conversations ?: arrayOf<AbstractConversation>(), showClickToContinue, ending, mediaMap, lastRowId, sortOrder)
        // The id must equal the one stored in sceneFragments, or indexOfScene cannot find this
        // fragment during navigation.
        val sceneId = if (isEndingCta) {
            "EXTRA_CHAT_FRAGMENT_FOR_ENDING_CTA"
        } else {
            scene?.id ?: ""
        }
        fragment.setOnNextListener { _, isAutoPlay ->
            goToNextScene(fragment, sceneId, isAutoPlay)
        }
        fragment.setOnPreviousListener {
            goToPreviousScene(it, sceneId)
        }
        // An episode picked at the ending goes through openEpisode.
        fragment.setOnEpisodeSelectedListener { openEpisode(it) }
        // The fragment reads the shared flag and timer through this listener, so every chat scene
        // sees the same auto-play state.
        fragment.setAutoPlayListener(object : StoryChatFragment.AutoPlayListener {
            override fun isAutoPlaying() = autoPlaying
            override fun getAutoPlayTimer() = mAutoPlayCountDownTimer
            override fun onStartAutoPlay() = startAutoPlay()
            override fun onStopAutoPlay() = stopAutoPlay()
        })
        return fragment
    }

    /**
     * Opens another episode in this reader, chosen at a chat scene's ending or in the toolbar's
     * list of other episodes. The order matters when switching episodes: playback stops, downloads
     * and per-episode state are cleared, and then the new episode is prepared and loaded. The
     * analytics below read episodeIndex after the reset, so they log the new episode.
     */
    private fun openEpisode(nextEpisodeIndex: Int) {
        // Needs an index inside the episode list and the episode's scenes downloaded. Without a
        // storyInfo the range is empty, so the host's back action runs instead.
        if (nextEpisodeIndex in (storyInfo?.getStoryEpisodeForDisplay()?.indices ?: IntRange.EMPTY) && isSceneDownloaded(nextEpisodeIndex)) {
            PlaybackManager.stop()
            resetState()
            resetForEpisode(nextEpisodeIndex)
            verifySceneFiles(nextEpisodeIndex)
            loadEpisode(false)
            analytics?.let {
                val storyName = storyInfo?.storyName ?: ""
                val episodeName = storyInfo?.getStoryEpisodeForDisplay()?.get(episodeIndex)?.title ?: ""
                AnalyticsLogger.instance.logReadingStart(it, storyName, episodeName, "")
            }
        } else {
            // Otherwise the reader is left through the host's back action.
            hostActivity?.onBackPressed()
        }
    }

    private fun startAutoPlay() {
        // Acts only when the flag changes, so repeated starts neither log again nor restart the
        // timer.
        if (!autoPlaying) {
            analytics?.let {
                val storyName = storyInfo?.storyName ?: ""
                AnalyticsLogger.instance.logReadingAutoplay(it, storyName, true, "")
            }
            autoPlaying = true
            mAutoPlayCountDownTimer.start2()
        }
    }

    /**
     * The settings toggle uses the default, so stopping there shows the stop message with its
     * icon.
     */
    private fun stopAutoPlay(showStopMessage: Boolean = true) {
        if (autoPlaying) {
            analytics?.let {
                val storyName = storyInfo?.storyName ?: ""
                AnalyticsLogger.instance.logReadingAutoplay(it, storyName, false, "")
            }
            autoPlaying = false
            mAutoPlayCountDownTimer.stop()
            if (showStopMessage) {
                context?.let {
                    val message = getString(R.string.story_settings_auto_play_stop)
                    showMessageWithIcon(message, ContextCompat.getDrawable(it, R.drawable.home_icon_reminder))
                }
            }
        }
    }

    /**
     * Returns null when the id is absent or at position 0. An id at position 2 returns the
     * fragment at 1.
     */
    private fun getPreviousFragment(sceneId: String): BaseFragment? {
        var fragment: BaseFragment? = null
        var position = sceneFragments.indexOf(sceneFragments.firstOrNull { it.sceneId == sceneId })
        val size = sceneFragments.size
        if (position != -1 && position - 1 >= 0 && size > 0) {
            position--
            fragment = sceneFragments[position].baseFragment
        }
        return fragment
    }

    /**
     * Returns null when the id is absent or last. With 5 fragments, position 4 returns null and
     * position 3 returns the one at 4.
     */
    private fun getNextFragment(sceneId: String): BaseFragment? {
        var fragment: BaseFragment? = null
        var position = sceneFragments.indexOf(sceneFragments.firstOrNull { it.sceneId == sceneId })
        val size = sceneFragments.size
        if (position != -1 && position < size && position + 1 < size) {
            position++
            fragment = sceneFragments[position].baseFragment
        }
        return fragment
    }

    // Animation for moving back to the previous scene
    private fun getEnterAnimation(transition: Scene.Transition, isEnter: Boolean): Int {
        // FADE uses the same fade pair either way. The when lists every Transition, so a new value
        // needs a branch here.
        return when (transition) {
            Scene.Transition.FADE -> {
                if (isEnter) R.anim.story_chat_fragment_fade_enter
                else R.anim.story_chat_fragment_fade_exit
            }
            Scene.Transition.PUSH -> {
                if (isEnter) R.anim.story_chat_fragment_move_enter_top_in
                else R.anim.story_chat_fragment_move_exit_bottom_out
            }
        }
    }

    private fun goToPreviousScene(fragment: BaseFragment, sceneId: String) {
        val navigation = fragment as? Activatable
        // Fragments that are not Activatable give null != true and pass; an Activatable one moves
        // only while inactive.
        if (navigation?.isActive() != true) {
            val previousFragment = getPreviousFragment(sceneId) ?: return
            val manager = getSceneFragmentManager() ?: return
            val transaction = manager.beginTransaction()
            // The transition comes from whichever of the two is an intro, checking the previous
            // fragment first; with no intro the default push is used.
            val introFragment = arrayOf(previousFragment, fragment).firstOrNull { it is StoryChatIntroFragment } as? StoryChatIntroFragment
            val transition = introFragment?.transition
            val enterAnimation: Int
            val exitAnimation: Int
            if (transition != null) {
                enterAnimation = getEnterAnimation(transition, true)
                exitAnimation = getEnterAnimation(transition, false)
            } else {
                exitAnimation = R.anim.story_chat_fragment_move_exit_bottom_out
                enterAnimation = R.anim.story_chat_fragment_move_enter_top_in
            }
            transaction.setCustomAnimations(enterAnimation, exitAnimation)
            transaction.replace(R.id.flContainer, previousFragment)
            // commit throws IllegalStateException if called after the fragment manager has saved
            // its state.
            transaction.commit()
            val position = indexOfScene(sceneId)
            // position - 1 is at least 0 here, since getPreviousFragment found a fragment before
            // this one.
            updateCurrentDisplayingInfo(sceneFragments[position - 1].sceneId)
        }
    }

    // Animation for moving on to the next scene
    private fun getExitAnimation(transition: Scene.Transition, isEnter: Boolean): Int {
        // Mirrors getEnterAnimation: PUSH enters from the bottom and leaves by the top.
        return when (transition) {
            Scene.Transition.FADE -> {
                if (isEnter) R.anim.story_chat_fragment_fade_enter
                else R.anim.story_chat_fragment_fade_exit
            }
            Scene.Transition.PUSH -> {
                if (isEnter) R.anim.story_chat_fragment_move_enter_bottom_in
                else R.anim.story_chat_fragment_move_exit_top_out
            }
        }
    }

    private fun goToNextScene(fragment: BaseFragment, sceneId: String, isAutoPlay: Boolean) {
        val position = indexOfScene(sceneId)
        val nextPosition = position + 1
        if (position > -1 && sceneFragments.size > position) {
            // The fragment for sceneId must implement MediaDownloadListener, or this cast throws.
            val bufferingFragment = sceneFragments[position].baseFragment as MediaDownloadListener
            // Nothing happens at the last scene.
            val nextFragment = getNextFragment(sceneId) ?: return
            val nextSceneId = sceneFragments[nextPosition].sceneId
            // A next scene with no status yet blocks the move.
            val status = downloadStatusMap[nextSceneId] ?: return
            // The current scene learns the next scene's status so it can show buffering.
            bufferingFragment.onStatusChanged(status)
            when (status) {
                // The reader stays put. onSceneUpdated moves on once the next scene's status
                // changes, if this scene is still shown and buffering.
                MediaDownloadStatus.DOWNLOADING, MediaDownloadStatus.FAILED -> {
                }
                MediaDownloadStatus.DOWNLOADED, MediaDownloadStatus.PENDING, MediaDownloadStatus.NONE -> {
                    // During auto play, jump straight to the furthest scene already read
                    if (isAutoPlay && nextPosition < latestReadingPosition && latestReadingPosition != -1) {
                        val latestSceneId = sceneFragments[latestReadingPosition].sceneId
                        showNextScene(fragment, sceneFragments[latestReadingPosition].baseFragment, latestSceneId, true)
                    } else {
                        fromScenePos = nextPosition
                        showNextScene(fragment, nextFragment, nextSceneId)
                    }
                }
            }
        }
    }

    /**
     * Uses the same Activatable guard as goToPreviousScene.
     */
    private fun showNextScene(currentFragment: BaseFragment, nextFragment: BaseFragment, nextSceneId: String, isAutoPlay: Boolean = false) {
        val navigation = currentFragment as? Activatable
        if (navigation?.isActive() != true) {
            val manager = getSceneFragmentManager() ?: return
            val transaction = manager.beginTransaction()
            // Checks the incoming fragment for an intro first, then the current one.
            val introFragment = arrayOf(nextFragment, currentFragment).firstOrNull { it is StoryChatIntroFragment } as? StoryChatIntroFragment
            val transition = introFragment?.transition
            val enterAnimation: Int
            val exitAnimation: Int
            if (transition != null) {
                enterAnimation = getExitAnimation(transition, true)
                exitAnimation = getExitAnimation(transition, false)
            } else {
                exitAnimation = R.anim.story_chat_fragment_move_exit_top_out
                enterAnimation = R.anim.story_chat_fragment_move_enter_bottom_in
            }
            transaction.setCustomAnimations(enterAnimation, exitAnimation)
            transaction.replace(R.id.flContainer, nextFragment)
            transaction.commitAllowingStateLoss()
            // Only a jump made during auto play tells the new chat scene to keep auto playing.
            if (isAutoPlay && nextFragment is StoryChatFragment) {
                nextFragment.continueAutoPlay()
            }
            updateCurrentDisplayingInfo(nextSceneId)
        }
    }

    /**
     * Read once, when the lazy timer is created.
     */
    fun getAutoPlayDelay(): Long {
        return 3000L
    }

    private fun updateCurrentDisplayingInfo(sceneId: String) {
        Logger.create(EpisodeBaseFragment.getTagValue()).debug("updateCurrentDisplayingInfo From:$currentSceneId To:$sceneId")
        currentSceneId = sceneId
        // Keep the furthest scene position reached
        val currentSceneIndex = indexOfScene(sceneId)
        // Only moves forward. Going back, or an id not in the list (-1), leaves it as it is.
        if (currentSceneIndex > latestReadingPosition) {
            latestReadingPosition = currentSceneIndex
        }
        Logger.create(EpisodeBaseFragment.getTagValue()).debug("mLatestReadingScenePosition: $latestReadingPosition")
    }

    /**
     * Returns the first match or -1. Duplicate ids, such as two scenes stored under "", always
     * resolve to the first.
     */
    private fun indexOfScene(sceneId: String) = sceneFragments.indexOfFirst { it.sceneId == sceneId}
    override fun createStoryPagingFragment(sceneIndex: Int, storyInfo: StoryInfo, bitmap: Bitmap?): StoryPagingFragment {
        return super.createStoryPagingFragment(sceneIndex, storyInfo, bitmap)
    }

    override fun createStoryLoadingFragment(sceneIndex: Int, storyInfo: StoryInfo, bitmap: Bitmap?): ChatLoadingFragment {
        // Passes the stored cover instead of the bitmap argument; each indicator value goes to
        // whatever position callback is set at that moment.
        return super.createStoryLoadingFragment(sceneIndex, storyInfo, coverBitmap).apply {
            this.addLoadingIndicatorListener {
                getPositionCallback()?.invoke(it)
            }
        }
    }

    override fun createStoryInfoFragment(sceneIndex: Int, storyInfo: StoryInfo): SceneMediaDownloadRetryFragment {
        // Like the loading fragment, it forwards indicator values to the current position
        // callback.
        return super.createStoryInfoFragment(sceneIndex, storyInfo).apply {
            this.addLoadingIndicatorListener {
                getPositionCallback()?.invoke(it)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(storyInfo: StoryInfo, episodeIndex: Int, bitmap: Bitmap?) = StoryPagingFragment().apply {
            val args = Bundle()
            args.putSerializable(BundleKeys.getStoryKey(), storyInfo)
            args.putInt(BundleKeys.getEpisodeIndexKey(), episodeIndex)
            args.putParcelable(BundleKeys.getEpisodeCoverBitmapKey(), bitmap)
            arguments = args
        }
    }
}
