/*
 * Runs a full-screen story intro: a background (image, video or colour), a text shown by
 * typewriter or line by line, optional voice audio and vibration, plus close and click-to-continue
 * hints. newInstance packs the arguments, readArguments unpacks them and onContentReady wires the
 * views; onResume then starts the text, the video and the idle timer, while onPause and onStop
 * pause and release media. Gestures, video completion and advance all go through skipOrFinishText,
 * which first reveals any text still animating and, once canDismiss allows, marks the intro
 * finished and invokes onDismiss. Download status callbacks show loading or retry dialogs, and
 * advance is ignored while loading is visible.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment
import com.torvedor.enterprise.android.tbc.chat.b.Activatable
import com.torvedor.enterprise.android.tbc.chat.b.MediaDownloadListener
import com.torvedor.enterprise.android.tbc.chat.c.IdleTimeout
import com.torvedor.enterprise.android.tbc.chat.c.ReadingDurationTracker
import com.torvedor.enterprise.android.tbc.chat.view.ChatBackgroundView
import com.torvedor.enterprise.android.tbc.chat.view.LineAnimatedTextView
import com.torvedor.enterprise.android.tbc.chat.view.TextureVideoView
import com.torvedor.enterprise.android.tbc.chat.view.TypeWriterTextView
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.utils.audio.AudioController
import com.torvedor.enterprise.android.tbc.common.utils.gesture.GestureTouchListener
import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper
import com.torvedor.enterprise.android.tbc.episode.helper.StoryPrefs
import com.torvedor.enterprise.android.tbc.models.chat.Background
import com.torvedor.enterprise.android.tbc.models.chat.FullScreenConversation
import com.torvedor.enterprise.android.tbc.models.chat.Scene
import com.torvedor.enterprise.android.tbc.models.chat.Text
import com.torvedor.enterprise.android.tbc.models.chat.VerticalPosition
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.tbcstory.app.android.R
import wseemann.media.FFmpegMediaMetadataRetriever

/**
 * Implements MediaDownloadListener to react to media download status, and Activatable, whose
 * isActive reports whether the fragment's enter or exit animation is running.
 */
class StoryChatIntroFragment : BaseFragment(), MediaDownloadListener, Activatable {

  lateinit var introductionConversation: FullScreenConversation
  /**
   * Host receiver for pause, resume, touch and close events; every call uses a safe call, so with
   * no listener these events are dropped.
   */
  var listener: Callback? = null

  interface Callback {
    fun onIntroPause()
    fun onIntroResume()
    fun isAnimating(): Boolean
    fun onAnimatingChanged(animating: Boolean, transitionAnimation: Boolean)
    fun onFinish()
    fun onTouch()
    fun onIntroClosed(episodeIndex: Int)
  }

  private var storyInfo: StoryInfo? = null
  private var episodeIndex: Int = 0

  private lateinit var backgroundView: ChatBackgroundView
  private lateinit var textView: TypeWriterTextView
  private lateinit var lineAnimatedTextView: LineAnimatedTextView
  private lateinit var llClickToContinue: LinearLayout
  private lateinit var llCloseContainer: LinearLayout

  /**
   * Set only by finishRunnable after the idle timeout; once true, canDismiss returns true whatever
   * the background type.
   */
  private var typingDone: Boolean = false
  /**
   * Set by video completion or finishConversation; when true, onResume pauses the video instead of
   * playing it and onContentReady skips applying a video background.
   */
  private var finished: Boolean = false // end of film, check dismiss
  private var clickToContinueVisible: Boolean = false
  private var closeVisible: Boolean = false

  private val TAG = StoryChatFragment::class.java.name
  /**
   * Maps a media path named in the conversation to a local file path; readArguments replaces the
   * whole map, and voice or video entries without a local file are skipped.
   */
  private var mediaFilePaths = hashMapOf<String, String>()
  private val audioPlayer = AudioController()
  /**
   * Makes sure the idle timer is posted only on the first onResume, not on every resume.
   */
  private var pendingInitialDelay = true
  private val handler = Handler()
  private val finishRunnable = Runnable {
    this.typingDone = true
  }

  /**
   * Fired by a downward swipe after the text is fully revealed; it does not dismiss the intro.
   */
  var onComplete: ((sceneView: StoryChatIntroFragment) -> Unit)? = null
  /**
   * byUser is true for taps and advance, false for swipes and video auto-dismiss.
   */
  var onDismiss: ((sceneView: StoryChatIntroFragment, byUser: Boolean) -> Unit)? = null
  var onRetry: ((sceneView: StoryChatIntroFragment) -> Unit)? = null

  override fun getScreenName(): String {
    // Falls back to an empty name when the configured screen-name key has no entry.
    return AppConfig.getScreenNames()[ConfigKeys.getUmengIntroScreenName()] ?: ""
  }

  override fun isActive(): Boolean {
    return animating
  }

  override fun getLayoutResId(): Int {
    return R.layout.fragment_chat_intro
  }

  override fun onContentInflated(rootView: View) {
    rootView.apply {
      backgroundView = findViewById(R.id.view_story_chat_intro_bg)
      textView = findViewById(R.id.view_story_chat_intro_tv)
      lineAnimatedTextView = findViewById(R.id.view_story_chat_intro_tv_line)
      llClickToContinue = findViewById(R.id.llClickToContinue)
      llCloseContainer = findViewById(R.id.llCloseContainer)
    }
  }

  companion object Factory {
    /**
     * The LinkedHashMap stored here is read back as a HashMap in readArguments, which works
     * because LinkedHashMap extends HashMap.
     */
    fun newInstance(storyInfo: StoryInfo,
                    episodeIndex: Int,
                    sceneId: String?,
                    fullScreenConversation: FullScreenConversation,
                    clickToContinue: Boolean = false,
                    mMediaFilePathHashMap: LinkedHashMap<String, String>)
        : StoryChatIntroFragment {
      return StoryChatIntroFragment().apply {
        arguments = Bundle().apply {
          putSerializable(BundleKeys.getStoryKey(), storyInfo)
          putInt(BundleKeys.getEpisodeIndexKey(), episodeIndex)
          putString(BundleKeys.getSceneIdKey(), sceneId)
          putSerializable(BundleKeys.getIntroObjectKey(), fullScreenConversation)
          putBoolean(BundleKeys.getClickToContinueKey(), clickToContinue)
          putSerializable(BundleKeys.getEpisodeMediaFilePathHashMapKey(), mMediaFilePathHashMap)
        }
      }
    }
  }

  private var videoFrame: Bitmap? = null

  override fun readArguments() {
    arguments?.apply {
      // newInstance always stores the story, the intro object and the map, and the non-null casts
      // here depend on that.
      storyInfo = getSerializable(BundleKeys.getStoryKey()) as StoryInfo
      episodeIndex = getInt(BundleKeys.getEpisodeIndexKey(), 0)
      sceneId = getString(BundleKeys.getSceneIdKey(), "")
      introductionConversation = getSerializable(BundleKeys.getIntroObjectKey()) as FullScreenConversation
      // Goes through the setter, so a true value increments the scene intro count and shows the
      // hint 3 seconds later.
      setClickToContinueVisible(getBoolean(BundleKeys.getClickToContinueKey(), false))
      mediaFilePaths = getSerializable(BundleKeys.getEpisodeMediaFilePathHashMapKey()) as HashMap<String, String>
    }
  }

  /**
   * Runs the full close sequence, then asks the host activity to go back.
   */
  private fun exit() {
    closeIntro()
    hostActivity?.onBackPressed()
  }

  /**
   * Calling this closes the intro as a side effect and it always reports false.
   */
  override fun isEnabled(): Boolean {
    closeIntro()
    return false
  }

  /**
   * Order: report the closed episode, save history, notify onFinish, remove this fragment, then
   * log the leave event with the story name and episode title (empty strings when unknown).
   */
  private fun closeIntro() {
    listener?.onIntroClosed(episodeIndex)
    logProgress()
    listener?.onFinish()
    fragmentManager?.beginTransaction()?.remove(this)?.commit()

    analytics?.let {
      AnalyticsLogger.instance.logReadingLeave(it, storyInfo?.storyName ?: "",
          storyInfo?.getStoryEpisodeForDisplay()?.get(episodeIndex)?.title ?: "", "")
    }
  }

  override fun onContentReady() {
    readArguments()
    // The close button appears after 3000 ms only when no click-to-continue hint is shown; showing
    // it also hides that hint through updateCloseVisibility.
    if (!clickToContinueVisible) {
      Handler().postDelayed({
        setCloseVisible(true)
        updateCloseVisibility()
      }, 3000)
    }

    llCloseContainer.setOnClickListener { exit() }
    // closeVisible starts false, so this first call hides the close container.
    updateCloseVisibility()

    // The video starts playing as soon as it is prepared.
    backgroundView.onVideoPreparedStartToPlayListener = {
      backgroundView.startVideo()
    }

    lineAnimatedTextView.setWithShadow(true)

    introductionConversation.background?.apply {
      when (type) {
        is Background.Type.Image -> {
          backgroundView.applyBackground(this, mediaFilePaths)
        }
        is Background.Type.Video -> {
          if (!finished) {
            backgroundView.applyBackground(this, mediaFilePaths)
            // Keeps a frame taken at the video's duration, that is its last frame, when a local
            // file exists.
            mediaFilePaths[(type as Background.Type.Video).path]?.apply {
              videoFrame = extractVideoFrame(this)
            }
          }
        }
        else -> {
          // Any other background type is drawn as a plain colour from its colour string.
          backgroundView.applyColor(this.color.toString())
        }
      }
    }

    introductionConversation.content.apply {
      TextViewHelper.applyTextAppearance(textView, this, textView.context, false)
      lineAnimatedTextView.setContent(this)
      textView.setWithShadow(true)
      // Both text views share this one LayoutParams object, so they get the same vertical rule.
      val p = textView.layoutParams as RelativeLayout.LayoutParams
      when (introductionConversation.verticalPosition) {
        VerticalPosition.TOP -> {
          p.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
        VerticalPosition.BOTTOM -> {
          p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        VerticalPosition.CENTER -> {
          p.addRule(RelativeLayout.CENTER_VERTICAL)
        }
      }
      textView.layoutParams = p
      lineAnimatedTextView.layoutParams = p

      // line-by-line unless the text is set to typewriter
      when (anim) {
        Text.TextAnimation.TYPEWRITER -> {
          lineAnimatedTextView.visibility = View.GONE
          textView.visibility = View.VISIBLE
        }

        else -> {
          lineAnimatedTextView.visibility = View.VISIBLE
          textView.visibility = View.GONE
        }
      }

    }

    // Voice plays from position 0 and loops according to its own flag, but only if its path
    // resolves to a local file.
    introductionConversation.voice?.apply {
      mediaFilePaths[path]?.also {
        audioPlayer.play(it, 0, loop)
      }
    }

    if (introductionConversation.isVibrate) {
      vibrateDevice()
    }

    // Swipe up reveals all text and dismisses if allowed; tap reveals animating text first and
    // dismisses on a later tap; swipe down only reveals and invokes onComplete.
    view?.apply {
      setOnTouchListener(object : GestureTouchListener(this@StoryChatIntroFragment.context) {
        override fun onSwipeUp() {
          listener?.onTouch()
          skipOrFinishText(true, false)
        }

        override fun onSwipeDown() {
          listener?.onTouch()
          textView.showTextImmediately(introductionConversation.content.value)
          lineAnimatedTextView.showAllLinesImmediately()
          onComplete?.invoke(this@StoryChatIntroFragment)
        }

        override fun onTap() {
          listener?.onTouch()
          skipOrFinishText(false, true)
        }
      })
    }

    backgroundView.backgroundVideoView.setListener(object : TextureVideoView.Listener {
      override fun onMediaPlayerPrepared(width: Int, height: Int) {
      }

      override fun onMediaPlayerComplete() {
        // Captured before finished is set, so auto-dismiss runs only on the first completion and
        // not after finishConversation has already run.
        val alreadyFinished = finished
        finished = true
        if (isAutoDismissFlag() && !alreadyFinished) {
          skipOrFinishText(true, false)
        }
      }

      override fun onMediaPlayerInfoRenderingStart() {
      }
    })

    syncAnimating()
  }

  /**
   * Toggled by the listener installed in onCreateAnimation and returned by isActive.
   */
  var animating: Boolean = false

  /**
   * A repeated value does nothing. For example, false to true increments the intro count (only
   * while a context is attached) and shows the hint after 3000 ms, while true to false hides it at
   * once.
   */
  private fun setClickToContinueVisible(visible: Boolean) {
    if (clickToContinueVisible != visible) {
      clickToContinueVisible = visible
      if (visible) {
        context?.apply {
          StoryPrefs.INSTANCE.incrementSceneIntroCount(this)
          llClickToContinue.postDelayed({ updateClickToContinueVisibility() },
              3000)
        }
      } else {
        updateClickToContinueVisibility()
      }
    }
  }

  private fun setCloseVisible(visible: Boolean) {
    if (closeVisible != visible) {
      closeVisible = visible
      updateCloseVisibility()
    }
  }

  private fun updateClickToContinueVisibility() {
    if (clickToContinueVisible) {
      llClickToContinue.visibility = View.VISIBLE
    } else {
      llClickToContinue.visibility = View.GONE
    }
  }

  /**
   * Showing the close button also hides click-to-continue, so the two hints are not visible
   * together once close appears.
   */
  private fun updateCloseVisibility() {
    if (closeVisible) {
      llCloseContainer.visibility = View.VISIBLE
      setClickToContinueVisible(false)
    } else {
      llCloseContainer.visibility = View.GONE
    }
  }

  /**
   * Reads the duration metadata as a string; an empty duration yields null. The retriever is
   * released before returning.
   */
  private fun extractVideoFrame(path: String): Bitmap? {
    var bitmap: Bitmap? = null
    val mmr = FFmpegMediaMetadataRetriever()
    mmr.setDataSource(path)
    val duration: String = mmr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)
    if (duration.isNotEmpty()) {
      // duration is in milliseconds, the frame time in microseconds
      bitmap = mmr.getFrameAtTime(duration.toLong() * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST)
    }
    mmr.release()
    return bitmap
  }

  /**
   * Example: a video background with allowSkip false that has not finished, before the idle timer
   * fires, returns false, so a tap only reveals the text. Image, colour or missing backgrounds
   * always allow dismissal.
   */
  private fun canDismiss(): Boolean {
    if (typingDone) return true
    return when (introductionConversation.background?.type) {
      is Background.Type.Image -> true
      is Background.Type.Video -> introductionConversation.allowSkip || finished
      null -> true
      else -> true
    }
  }

  private fun isAutoDismissFlag(): Boolean {
    return introductionConversation.autoDismiss
  }

  var transition: Scene.Transition = Scene.Transition.Companion.default_()

  /**
   * Saves the story, episode and scene to history; it does nothing without a context and is called
   * on close, resume and pause.
   */
  private fun logProgress() {
    context?.let { context ->
      DatabaseHelper.companion.getOrCreate(context).saveToHistory(storyInfo,
          episodeIndex,
          sceneId, "")
    }
  }

  /**
   * Stays empty when the arguments carry no scene id.
   */
  private var sceneId: String = ""

  /**
   * Behaves like a tap, except it is ignored while the loading dialog is visible.
   */
  fun advance() {
    if (!isLoadingVisible()) {
      skipOrFinishText(false, true)
    }
  }

  /**
   * True until the first onResume, which types the text; every later resume shows it in full.
   */
  private var initialTextShown = true
  /**
   * Asks whichever view matches the text's animation mode, since only that view is visible.
   */
  val isTextAnimating: Boolean
    get() = if (introductionConversation.content.anim == Text.TextAnimation.TYPEWRITER) {
      textView.isAnimating
    } else {
      lineAnimatedTextView.isAnimating
    }
  val isTextBusy: Boolean
    get() = isTextAnimating

  /**
   * A nextAnim of 0 means no transition, so null is returned; otherwise the loaded animation sets
   * animating true on start and false on end.
   */
  override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
    return nextAnim?.takeIf { it != 0 }?.let {
      hostActivity?.let { activity ->
        AnimationUtils.loadAnimation(activity, nextAnim)?.apply {
          setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
              animating = true
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
              animating = false
            }
          })
        }
      }
    }
  }

  /**
   * DOWNLOADING and DOWNLOADED show and hide the loading dialog and record progress; FAILED shows
   * the retry dialog; any other status is ignored.
   */
  override fun onStatusChanged(mediaDownloadStatus: MediaDownloadStatus) {
    when (mediaDownloadStatus) {
      MediaDownloadStatus.DOWNLOADING -> {
        showLoading(true)
        downloadStarted = true
      }

      MediaDownloadStatus.DOWNLOADED -> {
        showLoading(false)
        downloadFinished = true
      }

      MediaDownloadStatus.FAILED -> {
        showRetry(true)
      }

      else -> {
      }
    }
  }

  override fun isDownloading(): Boolean {
    return downloadStarted && downloadFinished
  }

  private var loadingFragment: SceneIntroLoadingDialog? = null
  private var retryFragment: SceneIntroRetryDialog? = null

  private var downloadStarted = false
  private var downloadFinished = false

  /**
   * The loading dialog is created once and reused; hiding does nothing if it was never created,
   * and both cases do nothing without a fragment manager.
   */
  private fun showLoading(show: Boolean) {
    fragmentManager?.let {
      if (show) {
        if (loadingFragment == null) {
          loadingFragment = SceneIntroLoadingDialog()
        }
        loadingFragment?.show(it, SceneIntroLoadingDialog::class.java.name)
      } else {
        loadingFragment?.dismissDialog()
      }
    }
  }

  private fun isLoadingVisible(): Boolean {
    return loadingFragment?.isVisible ?: false
  }

  /**
   * The retry dialog is created once, with a callback that forwards to onRetry; later calls show
   * the same instance.
   */
  private fun showRetry(show: Boolean) {
    fragmentManager?.let {
      if (show) {
        if (retryFragment == null) {
          retryFragment = SceneIntroRetryDialog().apply {
            setRetryCallback {
              onRetry?.invoke(this@StoryChatIntroFragment)
            }
          }
        }
        retryFragment?.show(it, SceneIntroRetryDialog::class.java.name)
      } else {
        retryFragment?.dismissDialog()
      }
    }
  }

  override fun onResume() {
    super.onResume()

    // Restarts the reading-duration timer that onPause stops.
    context?.let {
      ReadingDurationTracker.INSTANCE.onRestartReading(it)
    }

    introductionConversation?.apply {

      // type the text the first time, show it in full on later resumes
      if (initialTextShown) {
        textView.startTyping(content.value)
        lineAnimatedTextView.startLineAnimation()
        // Flips to false so that later resumes take the immediate-display branch.
        initialTextShown = !initialTextShown
      } else {
        textView.showTextImmediately(content.value)
        lineAnimatedTextView.showAllLinesImmediately()
      }

      if (pendingInitialDelay) {
        pendingInitialDelay = false
        // After the idle timeout typingDone becomes true, which lets canDismiss pass even for an
        // unskippable video; onDestroy removes this callback.
        handler.postDelayed(finishRunnable,
            IdleTimeout.getTimeoutMillis())
      }

      logProgress()

      // A finished video is paused in a posted runnable, after the view has been laid out again.
      if (!finished) {
        backgroundView.playIfVideo()
      } else {
        backgroundView.post(Runnable { backgroundView.pauseVideo() })
      }

      // Image and colour backgrounds are reapplied on each resume; video needs no reapplying
      // because playIfVideo above already handles it.
      background?.also { b ->
        when (b.type) {
          is Background.Type.Image -> {
            backgroundView.applyBackground(b, mediaFilePaths)
          }
          is Background.Type.Video -> {
          }
          else -> {
            backgroundView.applyColor(b.color.toString())
          }
        }
      }
    }
    audioPlayer.resume()
    syncAnimating()

    analytics?.let {
      AnalyticsLogger.instance.logReadingResume(it, storyInfo?.storyName ?: "",
          storyInfo?.getStoryEpisodeForDisplay()?.get(episodeIndex)?.title ?: "", "")
    }
    listener?.onIntroResume()
  }

  /**
   * Forwards only a true state from the host, and always with transitionAnimation false; a false
   * state sends nothing.
   */
  private fun syncAnimating() {
    val animating = listener?.isAnimating() ?: false
    if (animating) {
      listener?.onAnimatingChanged(animating, false)
    }
  }

  /**
   * The host is told about the pause first, then audio and video pause, progress is saved and the
   * reading timer stops before super.onPause.
   */
  override fun onPause() {
    listener?.onIntroPause()
    audioPlayer.pause()
    backgroundView.pauseIfVideo()
    logProgress()
    context?.let {
      ReadingDurationTracker.INSTANCE.onPauseReading(it)
    }
    super.onPause()
    analytics?.let {
      AnalyticsLogger.instance.logReadingPause(it, storyInfo?.storyName ?: "",
          storyInfo?.getStoryEpisodeForDisplay()?.get(episodeIndex)?.title ?: "", "")
    }
  }

  override fun onStop() {
    // Audio is released on stop, while onPause only pauses it.
    audioPlayer.release()
    super.onStop()
  }

  public override fun onDestroy() {
    // Removes a pending idle timer so typingDone is not set after the fragment is destroyed.
    handler.removeCallbacks(finishRunnable)
    super.onDestroy()
  }

  /**
   * With skipAnimation, all text is forced visible and dismissal is attempted right away. Without
   * it, a first tap while text is animating only reveals the text; a later tap, with nothing left
   * to reveal, dismisses if canDismiss allows.
   */
  private fun skipOrFinishText(skipAnimation: Boolean, calledByUser: Boolean) {
    if (skipAnimation) {
      textView.showTextImmediately(introductionConversation.content.value ?: "")
      lineAnimatedTextView.showAllLinesImmediately()
      if (canDismiss()) {
        finishConversation(calledByUser)
      }
      return
    }

    var handled = false

    when (introductionConversation.content.anim) {
      Text.TextAnimation.TYPEWRITER -> {
        if (textView.isAnimating) {
          textView.showTextImmediately(introductionConversation.content.value ?: "")
          handled = true
        }
      }

      else -> {
        if (lineAnimatedTextView.isAnimating) {
          lineAnimatedTextView.showAllLinesImmediately()
          handled = true
        }
      }
    }

    // Dismisses only when this call revealed nothing, so one tap never both completes the text and
    // closes the intro.
    if (!handled && canDismiss()) {
      finishConversation(calledByUser)
      return
    }
  }

  /**
   * Setting finished first means a video completion arriving later will not trigger a second
   * auto-dismiss.
   */
  private fun finishConversation(byUser: Boolean) {
    finished = true
    onDismiss?.invoke(this@StoryChatIntroFragment, byUser)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
