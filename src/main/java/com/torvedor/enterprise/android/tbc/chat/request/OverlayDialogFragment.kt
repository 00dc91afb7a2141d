/*
 * Shows one chat story overlay action as a full-screen dialog: a video, image or text content view
 * over a configurable background, with optional voice audio and vibration. The factory packs the
 * arguments into a Bundle, readArguments unpacks them, onContentInflated binds the views,
 * onContentReady builds and attaches the content, and onResume starts the one-time entry animation
 * and idle timer. Every exit goes through tryDismiss, which is gated by isDismissAllowed. That
 * check combines canDismiss (set when an animation ends or when none is needed), video completion
 * and the idle-timeout flag. Images and videos can zoom in from a thumbnail rectangle and zoom
 * back out on tap before dismissing.
 */
package com.torvedor.enterprise.android.tbc.chat.request

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.torvedor.enterprise.android.tbc.AppConfig
import com.torvedor.enterprise.android.tbc.ConfigKeys
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment
import com.torvedor.enterprise.android.tbc.chat.c.IdleTimeout
import com.torvedor.enterprise.android.tbc.chat.c.OverlayAnimationKt.toAnimationRes
import com.torvedor.enterprise.android.tbc.chat.view.ChatBackgroundView
import com.torvedor.enterprise.android.tbc.chat.view.LineAnimatedTextView
import com.torvedor.enterprise.android.tbc.chat.view.TextureVideoView
import com.torvedor.enterprise.android.tbc.chat.view.TypeWriterTextView
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.audio.AudioController
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper
import com.torvedor.enterprise.android.tbc.models.chat.Action
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction
import com.torvedor.enterprise.android.tbc.models.chat.VerticalPosition
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.tbcstory.app.android.R
import com.utils.ui.metrics.DisplayUtils
import kotlin.properties.Delegates

class OverlayDialogFragment : BaseDialogFragment() {
    /**
     * Notified from tryDismiss right after dismiss(), before FinishListener.
     */
    interface DismissListener {
        fun onDismissed()
    }

    interface FinishListener {
        fun onFinished()
    }

    /**
     * Host hooks: taps, resume/pause transitions and a completion query read once at the end of
     * onContentReady.
     */
    interface OverlayCallback {
        fun onCompletionChanged(completed: Boolean)
        fun onContentTapped()
        fun onOverlayResumed()
        fun onOverlayPaused()
        fun isCompleted(): Boolean
    }

    companion object Factory {
        /**
         * startRect is the on-screen bounds of the thumbnail the image or video zooms in from;
         * null skips the zoom. The map goes from media paths named in the action to local file
         * paths and must be Serializable to go into the Bundle.
         */
        fun newInstance(
            storyInfo: StoryInfo,
            overlayAction: OverlayAction,
            showCloseButton: Boolean,
            startRect: Rect?,
            mMediaFilePathHashMap: HashMap<String, String>
        ): OverlayDialogFragment {
            return OverlayDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(BundleKeys.bundleFactory.storyKey, storyInfo)
                    putSerializable(BundleKeys.bundleFactory.overlayActionKey, overlayAction)
                    putBoolean(BundleKeys.bundleFactory.overlayCloseBtnKey, showCloseButton)
                    putParcelable(BundleKeys.bundleFactory.overlayThumbImageBoundKey, startRect)
                    putSerializable(
                        BundleKeys.bundleFactory.episodeMediaFilePathHashMapKey,
                        mMediaFilePathHashMap
                    )
                }
            }
        }
    }


    override fun getScreenName(): String {
        // Looks up the overlay screen name in the config map and falls back to an empty string
        // when the key is absent.
        val screenName: String? = AppConfig.getScreenNames()[ConfigKeys.getOverlayScreenKey()] as String?
        return screenName ?: ""
    }

    lateinit var closeButtonContainerView: RelativeLayout

    private lateinit var backgroundView: ChatBackgroundView
    private lateinit var containerView: RelativeLayout
    private var contentView: View? = null
    private var overlayAction: OverlayAction? = null
    private var startRect: Rect? = null
    private var showCloseButton: Boolean = false
    /**
     * Set only by autoDismissRunnable once the idle timeout passes; it does not dismiss by itself
     * but makes isDismissAllowed return true for any later tryDismiss.
     */
    private var autoDismissed = false
    /**
     * Becomes true when the entry animation, typing/line animation or zoom-in finishes, or
     * immediately when no animation applies; most dismiss paths require it.
     */
    private var canDismiss = false
    /**
     * Any assignment re-runs the auto-dismiss check, so the video listener setting it to true on
     * completion closes the overlay when autoDismiss is on and the other conditions hold.
     */
    private var isVideoPlaybackCompleted: Boolean by Delegates.observable(false) { _, _, _ ->
        if (shouldAutoDismiss() && isDismissAllowed) {
            tryDismiss()
        }
    }

    /**
     * Guards the work in onResume that must run once per fragment: the entry animation and the
     * idle timer.
     */
    private var firstResume = true

    private var autoDismissRunnable: Runnable = Runnable {
        autoDismissed = true
    }
    private val handler = Handler()
    var finishListener: FinishListener? = null
    var dismissListener: DismissListener? = null
    /**
     * The running zoom animation, kept so a new zoom can cancel it first.
     */
    private var currentAnimator: Animator? = null

    var callback: OverlayCallback? = null
    /**
     * Set by dismissByUser so the onPause that follows the dismissal does not report a pause to
     * the callback.
     */
    private var dismissRequested = false

    override fun onStart() {
        super.onStart()
        // Zero dim keeps whatever is behind the dialog undarkened.
        dialog.window.setDimAmount(0f)
        setStyle(
            STYLE_NORMAL,
            com.tbcstory.app.android.R.style.DialogNoAnimation
        )
    }

    override fun readArguments() {
        arguments?.run {
            overlayAction =
                getSerializable(BundleKeys.bundleFactory.overlayActionKey) as? OverlayAction
            showCloseButton =
                getBoolean(BundleKeys.bundleFactory.overlayCloseBtnKey, showCloseButton)
            // Null when no thumbnail bounds were passed; createContentView then skips the zoom-in.
            startRect = getParcelable(BundleKeys.bundleFactory.overlayThumbImageBoundKey)
            mediaFilePaths =
                getSerializable(BundleKeys.bundleFactory.episodeMediaFilePathHashMapKey) as HashMap<String, String>
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_chat_overlay
    }

    override fun onContentInflated(rootView: View) {
        backgroundView =
            rootView.findViewById(R.id.view_story_chat_overlay_bg) as ChatBackgroundView
        containerView =
            rootView.findViewById(R.id.view_story_chat_overlay_container) as RelativeLayout
        closeButtonContainerView =
            rootView.findViewById(R.id.view_story_chat_overlay_close_btn_container) as RelativeLayout

        // Taps that land outside a content view with its own click listener reach the root, which
        // reports the tap and then attempts a dismissal that may be refused.
        rootView.setOnClickListener {
            callback?.onContentTapped()
            tryDismiss()
        }
    }

    override fun onContentReady() {
        // The close button starts visible in the layout and is hidden only when the arguments ask
        // for that.
        if (!showCloseButton) {
            closeButtonContainerView.visibility = View.GONE
        }

        // The background video starts only once the player reports it is prepared.
        backgroundView.setOnVideoPreparedStartToPlayListener {
            backgroundView.startVideo()
        }
        // Everything in the block is skipped when either the action or the context is null,
        // leaving the container empty.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(overlayAction, context) { safeAction: OverlayAction, safeContext: Context ->
            backgroundView.applyBackground(safeAction.background, mediaFilePaths)

            contentView = createContentView(safeAction, safeContext)
            // Text is wrapped to its height with 20dp margins and placed by verticalPosition. For
            // example, BOTTOM aligns it to the parent bottom, 20dp above the edge. Every other
            // content type fills the container.
            if (safeAction.action is Action.Text) {
                contentView?.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = DisplayUtils.dpToPx(20.0f)
                    bottomMargin = DisplayUtils.dpToPx(20.0f)
                    leftMargin = DisplayUtils.dpToPx(20.0f)
                    rightMargin = DisplayUtils.dpToPx(20.0f)
                    when (safeAction.verticalPosition) {
                        VerticalPosition.TOP -> addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                        VerticalPosition.CENTER -> addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                        VerticalPosition.BOTTOM -> addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    }
                }

                containerView.addView(contentView)
            } else {
                contentView?.let {
                    containerView.addView(
                        it,
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }

            // The voice path is resolved through mediaFilePaths; when it has no mapping, no sound
            // plays. The loop flag is passed through to the player.
            safeAction.voice?.run {
                val uri = mediaFilePaths[this.path]
                val shouldLoop = this.loop

                uri?.let {
                    soundPlayer.play(it, 0, shouldLoop)
                }
            }

            if (safeAction.needVibration) {
                vibrateDevice()
            }
        }

        // With no entry animation the overlay can be dismissed at once. Otherwise the close button
        // stays hidden until the animation listener in onResume shows it.
        if (overlayAction?.animation == null) {
            canDismiss = true
        } else {
            closeButtonContainerView.visibility = View.GONE
        }

        // Reports completion to the host right away when the host already considers this overlay
        // completed.
        if (callback?.isCompleted() ?: false) {
            callback?.onCompletionChanged(true)
        }
    }


    override fun onResume() {
        super.onResume()

        if (firstResume) {
            firstResume = false

            // A resource id of 0 from toAnimationRes means there is no animation resource to load,
            // so the animation is skipped.
            var animationResId: Int? = null
            overlayAction?.run {
                val animation = this.animation
                if (animation != null) {
                    animationResId = toAnimationRes(animation)
                }
            }

            animationResId?.let {
                if (it == 0) {
                    return@let
                }
                val animation = AnimationUtils.loadAnimation(context, it)
                animation.setAnimationListener(object : Animation.AnimationListener {

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Dismissal is unlocked and the close button reappears only after the
                        // entry animation ends, and only if the arguments allowed the button.
                        canDismiss = true

                        if (showCloseButton) {
                            closeButtonContainerView.visibility = View.VISIBLE
                        }
                    }

                    override fun onAnimationStart(animation: Animation?) {

                    }
                })

                contentView?.startAnimation(animation)
            }

            // The idle timer is armed only on the first resume, so pausing and resuming does not
            // restart it. tryDismiss cancels it.
            handler.postDelayed(autoDismissRunnable, IdleTimeout.getTimeoutMillis())
        }

        // A content video is resumed only if it has not reached END or STOP, so a finished video
        // is not replayed after returning to the screen.
        getCurrentVideoView()?.run {
            if (this.state != TextureVideoView.State.END &&
                this.state != TextureVideoView.State.STOP) {
                this.play()
            }
        }

        backgroundView.playIfVideo()
        soundPlayer.resume()
        callback?.onOverlayResumed()
    }

    override fun onPause() {
        // Suppressed after dismissByUser so a user-initiated close is not reported as a pause.
        if (!dismissRequested) {
            callback?.onOverlayPaused()
        }
        // Audio, background video and content video are paused before super.onPause.
        soundPlayer.pause()
        backgroundView.pauseIfVideo()
        getCurrentVideoView()?.pause()
        super.onPause()
    }

    override fun onStop() {
        // Audio is released and the background video is stopped when the fragment leaves the
        // screen.
        soundPlayer.release()
        backgroundView.stopVideo()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun tryDismiss() {
        // Nothing happens unless the fragment is resumed and isDismissAllowed holds, so early taps
        // are ignored rather than queued. On success the idle timer is removed and contentView is
        // cleared, so getCurrentVideoView returns null during the teardown that follows.
        if (this.isResumed && isDismissAllowed) {
            handler.removeCallbacks(autoDismissRunnable)
            contentView = null
            dismiss()
            dismissListener?.onDismissed()
            finishListener?.onFinished()
        }
    }

    fun dismissByUser() {
        // Marks the close as user-driven before trying it. If the dismissal is refused, the flag
        // stays set and still suppresses later pause callbacks.
        dismissRequested = true
        tryDismiss()
    }

    /**
     * Filled from the arguments in readArguments and used to resolve every video, image and voice
     * path.
     */
    private var mediaFilePaths: HashMap<String, String> = hashMapOf()
    private var soundPlayer: AudioController = AudioController()
    private val logger = Logger.create(OverlayDialogFragment::class.java.name)

    private fun getCurrentVideoView(): TextureVideoView? {
        return contentView as? TextureVideoView
    }

    private fun createContentView(overlay: OverlayAction, context: Context): View {
        val action = overlay.action

        // Each branch returns the view to attach and may set canDismiss itself. Video and image
        // views also start the zoom-in when startRect is present.
        return when (action) {
            is Action.Video -> {
                val videoUrl =
                    mediaFilePaths[action.path] ?: return TextureVideoView(context)

                return TextureVideoView(context).apply {
                    setDataSource(videoUrl)
                    setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
                    setListener(object : TextureVideoView.Listener {
                        override fun onPrepared() {

                        }

                        override fun onCompletion() {
                            // Marks playback as finished, which triggers the auto-dismiss check in
                            // the observable delegate.
                            isVideoPlaybackCompleted = true
                        }

                        override fun onVideoSizeChanged(width: Int, height: Int) {
                        }
                    })

                    // The zoom is posted so it runs after layout, when the background view's
                    // on-screen bounds are known.
                    backgroundView.post {
                        startRect?.let {
                            animateZoomIn(it, this, backgroundView)
                        }
                    }
                }
            }
            is Action.Text -> {
                // WORD and LINE return a self-animating text view. Any other animation type falls
                // through to the plain text view below.
                overlay.animation?.let {
                    when (it) {
                        OverlayAction.AnimationType.WORD -> {
                            val originalText = action.text
                            val text = action.text.value
                            return TypeWriterTextView(context, null).apply {
                                TextViewHelper.setStyledText(this, originalText, context, false)
                                startTyping(text)
                                setAnimationCompleted {
                                    canDismiss = true
                                }

                                setOnClickListener {
                                    // A tap while typing is still running finishes the text
                                    // immediately only when the action allows skipping. Otherwise
                                    // the tap tries to dismiss, which is refused until canDismiss
                                    // is set.
                                    if (isAnimating && overlay.skip) {
                                        showTextImmediately(text)
                                        canDismiss = true
                                    } else {
                                        tryDismiss()
                                    }
                                    callback?.onContentTapped()
                                }
                            }
                        }
                        OverlayAction.AnimationType.LINE -> {
                            val text = action.text
                            return LineAnimatedTextView(context).apply {
                                setContent(text)
                                startLineAnimation()
                                setAnimationCompleted {
                                    canDismiss = true
                                }

                                setOnClickListener {
                                    // Same rule as WORD: skip to the full text when allowed,
                                    // otherwise attempt a dismissal.
                                    if (isAnimating && overlay.skip) {
                                        canDismiss = true
                                        showAllLinesImmediately()
                                    } else {
                                        tryDismiss()
                                    }
                                    callback?.onContentTapped()
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

                val text = action.text
                // Plain text has nothing to wait for, so dismissal is unlocked immediately.
                canDismiss = true
                return TBCTextView(context).apply {
                    gravity = Gravity.CENTER
                    TextViewHelper.setStyledText(this, text, context, false)
                    setWithShadow(true)
                }
            }
            is Action.Image -> {
                return ImageView(context).apply {
                    // With no mapped file, the ImageView is returned empty, with no click listener
                    // and no zoom.
                    val imageUrl = mediaFilePaths[action.path] ?: return@apply
                    val bitmap = BitmapFactory.decodeFile(imageUrl)
                    setBackgroundResource(android.R.color.transparent)
                    setImageBitmap(bitmap)
                    // This listener is replaced by the zoom-out listener once the posted
                    // animateZoomIn runs.
                    setOnClickListener {
                        tryDismiss()
                        callback?.onContentTapped()
                    }

                    backgroundView.post {
                        val rect = startRect
                        if (rect != null) {
                            animateZoomIn(rect, this, backgroundView)
                        } else {
                            // Without a thumbnail rect there is no zoom to wait for, so the image
                            // can be dismissed at once.
                            canDismiss = true
                        }
                    }
                }
            }
            else -> throw IllegalStateException("Impossible Happen")
        }
    }

    private val isDismissAllowed: Boolean
        get() {
            // Defaults to true when the action or its content is null. Once the idle timeout has
            // fired, dismissal is always allowed.
            var dismissAllowed = true
            overlayAction?.run {
                action?.let {
                    if (autoDismissed) {
                        dismissAllowed = true
                        return@let
                    }

                    when (it) {
                        is Action.Video -> {
                            // A skippable video only needs canDismiss. Otherwise playback must
                            // also have completed. For example, with skip false, zoom finished and
                            // the video still playing, the result is false; it becomes true after
                            // onCompletion.
                            dismissAllowed = if (this.skip == true) {
                                canDismiss
                            } else {
                                canDismiss && isVideoPlaybackCompleted
                            }
                        }
                        is Action.Image -> {
                            dismissAllowed = canDismiss
                        }
                        is Action.Text -> {
                            dismissAllowed = canDismiss
                        }
                    }
                }
            }

            return dismissAllowed
        }

    private fun shouldAutoDismiss(): Boolean {
        // Null autoDismiss counts as false.
        return overlayAction?.autoDismiss ?: false
    }

    private fun animateZoomIn(
        startRect: Rect,
        view: View,
        container: View
    ) {
        // If there's an animation in progress, cancel it immediately and proceed with this one
        currentAnimator?.cancel()

        // Calculate the starting and ending bounds for the zoomed-in image.

        val startBounds = startRect

        val finalBounds = Rect()
        val globalOffset = Point()

        // The end bounds are the fullscreen within the container view.
        container
            .getGlobalVisibleRect(finalBounds, globalOffset)
        // startBounds is the same Rect object as startRect, so this offset and the crop changes
        // below also modify the rect passed in. Both rects move into the container's coordinate
        // space.
        startBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0)
        val startScale: Float
        // The smaller rect is widened or heightened to the final aspect ratio. For example, a
        // 100x300 thumbnail against a 1000x2000 container has ratio 0.33 < 0.5, so startScale =
        // 300/2000 = 0.15, startWidth = 150, and 25px is added to each side. A 100x100 thumbnail
        // against the same container takes the else branch: startScale = 0.1, height 200, 50px
        // added top and bottom.
        if (finalBounds.width().toFloat() / finalBounds.height()
            > startBounds.width().toFloat() / startBounds.height()
        ) {
            // Extend start bounds horizontally
            startScale = startBounds.height().toFloat() / finalBounds.height()
            val startWidth: Float = startScale * finalBounds.width()
            val deltaWidth = (startWidth - startBounds.width()) / 2
            startBounds.left -= deltaWidth.toInt()
            startBounds.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBounds.width().toFloat() / finalBounds.width()
            val startHeight: Float = startScale * finalBounds.height()
            val deltaHeight = (startHeight - startBounds.height()) / 2
            startBounds.top -= deltaHeight.toInt()
            startBounds.bottom += deltaHeight.toInt()
        }

        // The pivot is at the top-left corner so scaling grows from the same point that View.X/Y
        // translate, keeping the view aligned with the bounds.
        view.pivotX = 0f
        view.pivotY = 0f
        container.alpha = 0f

        // Construct the parallel animation of the translation and scale
        // properties of the view and the alpha of the container.

        val set = AnimatorSet()
        set
            .play(
                ObjectAnimator.ofFloat(
                    view,
                    View.X,
                    startBounds.left.toFloat(),
                    finalBounds.left.toFloat()
                )
            )
            .with(ObjectAnimator.ofFloat(view, View.Y, startBounds.top.toFloat(), finalBounds.top.toFloat()))
            .with(ObjectAnimator.ofFloat(view, View.SCALE_X, startScale, 1f))
            .with(ObjectAnimator.ofFloat(view, View.SCALE_Y, startScale, 1f))
            .with(ObjectAnimator.ofFloat(container, View.ALPHA, 0f, 1f))
        logger.debug("Left: ${startBounds.left.toFloat()} to ${finalBounds.left.toFloat()}")
        logger.debug("Top: ${startBounds.top.toFloat()} to ${finalBounds.top.toFloat()}")
        logger.debug("ScaleX: $startScale to 1f")
        logger.debug("ScaleY: $startScale to 1f")
        // Translation, scale and container fade all run together over 240 ms, decelerating.
        set.duration = 240
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            fun onZoomFinished() {
                container.alpha = 1f
                view.alpha = 1f
                currentAnimator = null
                // Runs on both end and cancel, so dismissal unlocks even when a later zoom-out
                // interrupts the zoom-in.
                canDismiss = true
            }

            override fun onAnimationStart(animation: Animator?, isReverse: Boolean) {
                super.onAnimationStart(animation, isReverse)
            }

            override fun onAnimationEnd(animation: Animator) {
                onZoomFinished()
            }

            override fun onAnimationCancel(animation: Animator) {
                onZoomFinished()
            }
        })

        // The view stays invisible during the 240 ms delay so it does not flash at full size
        // before the animation places it at the thumbnail bounds.
        view.alpha = 0f
        // Show the view and start the animation after a 240 ms delay
        Handler().postDelayed({
            view.alpha = 1f
            set.start()
        }, 240)
        // Stored before the delayed start so an immediate zoom-out can still cancel this set.
        currentAnimator = set

        val startScaleFinal = startScale
        // Replaces any earlier click listener on the content, so a tap now shrinks it back to the
        // thumbnail before dismissing.
        view.setOnClickListener {
            animateZoomOut(view, startBounds, startScaleFinal)
            callback?.onContentTapped()
        }
    }

    /**
     * The first parameter is the content view being shrunk. The fade targets the fragment's
     * containerView. Only end values are given, so each property animates from its current value.
     */
    private fun animateZoomOut(
        container: View, startBounds: Rect,
        startScale: Float
    ) {
        // Cancelling a running zoom-in runs its cancel path, which sets canDismiss so the
        // tryDismiss after zoom-out can succeed.
        currentAnimator?.cancel()

        // Animate the positioning/sizing properties back to the start bounds
        // and fade out the container.
        val set = AnimatorSet()
        set.play(ObjectAnimator.ofFloat(container, View.X, startBounds.left.toFloat()))
            .with(ObjectAnimator.ofFloat(container, View.Y, startBounds.top.toFloat()))
            .with(ObjectAnimator.ofFloat(container, View.SCALE_X, startScale))
            .with(ObjectAnimator.ofFloat(container, View.SCALE_Y, startScale))
            .with(ObjectAnimator.ofFloat(containerView, View.ALPHA, 1f, 0f))
        set.duration = 240
        set.interpolator = DecelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            fun onZoomOutFinished() {
                containerView.alpha = 0f
                container.visibility = View.GONE
                currentAnimator = null
            }

            override fun onAnimationEnd(animation: Animator) {
                onZoomOutFinished()
                // Dismissal is attempted after the content is hidden, whether the zoom-out ended
                // or was cancelled. If it is refused, the overlay stays up with the content gone.
                tryDismiss()
            }

            override fun onAnimationCancel(animation: Animator) {
                onZoomOutFinished()
                tryDismiss()
            }
        })
        set.start()
        currentAnimator = set
    }
}
