/*
 * Slides a view supplied by a subclass down from above, waits, then slides it back up and removes
 * itself from its parent. Construction inflates the container and asks the subclass for its child.
 * It then waits for the child's first non-zero layout height before starting the show animation;
 * that height, cached on first use, sets how far both animations travel. When the show animation
 * ends, it schedules the hide after hideDelayDuration. A touch can drag the banner upward, which
 * cancels a pending hide, and any release or cancel starts the hide at once.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.tbcstory.app.android.R
import kotlin.math.min

abstract class SelfDismissBanner @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object

    private lateinit var llBannerContainer: FrameLayout
    private lateinit var childView: View
    /**
     * Read when the show animation ends rather than at construction, so a subclass override takes
     * effect.
     */
    open val hideDelayDuration: Long =
        3000L

    interface DismissListener {
        fun onDismiss()
    }

    private var dismissListener: DismissListener? = null
    /**
     * Set by the hide animator's cancel callback and consumed by the end callback that follows it,
     * so an interrupted hide does not remove the banner.
     */
    private var hideCancelled = false
    /**
     * downY is the anchor for the drag offset; it is cleared on release so a later move without a
     * new down is ignored.
     */
    private var downX: Float? = null
    private var downY: Float? = null
    private var lastX: Float? = null
    private var lastY: Float? = null

    /**
     * Lazy, so the height is read once, when an animation is first built; that happens after the
     * layout listener has seen a non-zero height, and later size changes do not alter the travel
     * distance.
     */
    private val bannerHeight by lazy { childView.height.toFloat() }

    private val showAnimation: Animator by lazy {
        ObjectAnimator.ofFloat(
            this,
            "translationY",
            -bannerHeight,
            0f
        ).apply {
            setTarget(this@SelfDismissBanner)
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Every completed show schedules the hide, so the banner leaves on its own
                    // unless a drag cancels it.
                    this@SelfDismissBanner.hideAfter(hideDelayDuration)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    // The container becomes visible only once the slide starts, when it is already
                    // positioned above its final place.
                    llBannerContainer.visibility = View.VISIBLE
                }
            })
        }
    }

    private val hideAnimation: Animator by lazy {
        ObjectAnimator.ofFloat(this, "translationY", 0f, -bannerHeight).apply {
            setTarget(this@SelfDismissBanner)
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (hideCancelled) {
                        hideCancelled = false
                        return
                    }
                    (this@SelfDismissBanner.parent as? ViewGroup)?.removeView(this@SelfDismissBanner)
                    dismissListener?.onDismiss()
                    dismissListener = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    hideCancelled = true
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
    }

    private val scaledTouchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    abstract fun onChildReady()
    abstract fun createChildView(inflater: LayoutInflater, container: ViewGroup): View?
    abstract fun bindChildView(childView: View)

    init {
        // initLayout must run first because createChildView receives llBannerContainer. All three
        // subclass hooks run here, during this constructor, before the subclass's own property
        // initializers.
        initLayout()
        initChildView()
        with(childView.viewTreeObserver) {
            addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // A zero height means the child is not laid out yet; removing the listener
                    // once the height is known makes the show start only once.
                    if (childView.height > 0) {
                        // removeOnGlobalLayoutListener throws on an observer that is no longer
                        // alive.
                        if (childView.viewTreeObserver.isAlive) {
                            childView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                        showBanner()
                    }
                }
            })
        }
        setOnTouchListener { _, event ->
            handleTouch(event)
        }
    }

    private fun showBanner() {
        // The isStarted guard keeps a repeated call from restarting the slide.
        if (!showAnimation.isStarted) {
            showAnimation.start()
        }
    }

    private fun hideAfter(delay: Long) {
        // isRunning is false while the start delay is pending, so a waiting hide is cancelled and
        // rescheduled. For example, a release during the 3000 ms wait restarts it with delay 0,
        // while a hide already sliding is left alone.
        if (!hideAnimation.isRunning) {
            hideAnimation.cancel()
            hideAnimation.startDelay = delay
            hideAnimation.start()
        }
    }

    private fun initLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_self_dismiss_banner, this)
        orientation = VERTICAL
        llBannerContainer = findViewById(R.id.llBannerContainer)
    }

    private fun initChildView() {
        val inflater = LayoutInflater.from(context)
        // Throws IllegalStateException when the subclass returns null.
        childView = checkNotNull(createChildView(inflater, llBannerContainer)) {
            "createView is unexpectedly null"
        }.apply {
            bindChildView(this)
        }
        onChildReady()
    }

    private fun cancelHide() {
        if (hideAnimation.isStarted) {
            // cancel() also dispatches onAnimationEnd. The cancel callback marks the hide as
            // cancelled so that end does not remove the banner or fire onDismiss.
            hideAnimation.cancel()
        }
    }

    private fun handleTouch(event: MotionEvent?): Boolean {
        var handled = false
        // While the show slide runs, every event is ignored and false is returned.
        if (!showAnimation.isRunning) {
            event?.let {
                val x = it.rawX
                val y = it.rawY
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Returning true for the down event is what makes the following move and
                        // up events reach this listener.
                        handled = true
                        downX = x
                        downY = y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        lastX = x
                        lastY = y
                        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(lastY, downY) { lastY: Float, downY: Float ->
                            val marginTopOffset = lastY - downY
                            // Any upward offset passes; with a touch slop of 8 px, moving down 10
                            // px fails, so the event is not handled and the pending hide is not
                            // cancelled.
                            if (canDragBanner(marginTopOffset)) {
                                handled = true
                                cancelHide()
                                // Offsets are clamped at 0, so the banner can be dragged up but
                                // never pushed below its resting place.
                                setBannerOffset(min(marginTopOffset, 0f))
                            }
                        }
                    }
                    else -> {
                        // Up, cancel and any other action end the drag and start the hide with no
                        // delay.
                        downX = null
                        downY = null
                        hideAfter(0)
                    }
                }
            }
        }
        return handled
    }

    // Dragging is handled while the vertical offset stays below the touch slop
    private fun canDragBanner(offset: Float): Boolean = offset < scaledTouchSlop

    private fun setBannerOffset(offset: Float) {
        llBannerContainer.layoutParams =
                (llBannerContainer.layoutParams as LayoutParams).apply {
                    // For an offset of -40.7, toInt gives -40, so topMargin is -40 and
                    // bottomMargin 40; the opposite margins lift the container while the total
                    // vertical space it takes stays the same.
                    topMargin = offset.toInt()
                    bottomMargin = -offset.toInt()
                }
    }
}
