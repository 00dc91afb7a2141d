/*
 * Draws a row of tab icons above a circle that slides under the chosen icon, and reports taps by
 * the key of the tapped item. Setting itemResList copies the key-to-icon map and rebuilds the icon
 * row, so position i in indicatorViews matches the i-th key in insertion order. A tap on an icon
 * finds its index, passes the matching key to the listener, then calls selectPosition.
 * selectPosition clamps the index, moves the circle by (itemSize + itemMargin) per step and
 * updates mSelectedPosition. Each change of mSelectedPosition recolours the old icon back and the
 * new one black through its observer.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.tbcstory.app.android.R

import java.util.LinkedHashMap

import kotlin.properties.Delegates

/**
 * A custom animated view containing a view contains with image views and a moving circle background
 */
class AnimBottomTabbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    //Child Views
    var mItemContainer: LinearLayout = LinearLayout(context)

    /**
     * Row of background circles built from indicatorViews; it sits under mItemContainer, which has
     * a higher z.
     */
    var mCircleIndicatorContainer: LinearLayout = LinearLayout(context)

    /**
     * Circle in selectedColor that selectPosition moves under the selected icon.
     */
    var mSelectedCircle: ImageView = ImageView(context)

    //Listeners
    var onIndicatorItemClickListener: OnIndicatorItemClickListener? = null

    //Styles
    @ColorInt
    @SuppressLint("SupportAnnotationUsage")
    @ColorRes
    private var selectedColor = Color.WHITE

    private var normalColor: Int = 0

    /**
     * Side length in pixels of each icon box and diameter of the circles; together with itemMargin
     * it sets how far the circle moves per position.
     */
    private var itemSize = 0

    private var itemMargin = 0

    private var itemPadding = 0

    //Data
    private var itemResMap = linkedMapOf<String, Int>()

    /**
     * Icon views in the same order as the keys of itemResMap, so a view's index is both its tab
     * position and the index of its key.
     */
    private var indicatorViews = mutableListOf<ImageView>()

    private val itemClickListener: View.OnClickListener

    /**
     * Setting this replaces itemResMap with the new entries and rebuilds the icon row; with an
     * empty map setItemRes returns early and the existing icons stay.
     */
    var itemResList: LinkedHashMap<String, Int> by Delegates.observable(linkedMapOf()) { _, _, newValue ->
        itemResMap.clear()
        itemResMap.putAll(newValue)

        setItemRes(newValue.values.toList())
    }

    /**
     * The observer recolours only the old and new positions; setting the same value again tints
     * that icon black.
     */
    var mSelectedPosition: Int by Delegates.observable(0) { _, oldValue, newValue ->
        applyIndicatorColors(oldValue, newValue)
    }

    init {
        readAttributes(attrs)


        // Acts only when the clicked view is a known icon other than the selected one and a
        // listener is set; with no listener a tap neither reports nor moves the selection.
        itemClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                indicatorViews.indexOf(view).let {
                    if (it != -1 && mSelectedPosition != it){
                        onIndicatorItemClickListener?.let { l ->
                            val selectedItemType = itemResMap.keys.toList()[it]
                            l.onItemClick(selectedItemType)
                            selectPosition(it, true)
                        }
                    }
                }
            }
        }

        setupViews()
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // Indices 0, 1 and 2 of the styleable give size, margin and padding, each falling back to
        // a dimension resource; the typed array is recycled after all three are read.
        context.obtainStyledAttributes(attrs, R.styleable.AnimBottomTabbar).apply {
            itemSize = getDimensionPixelOffset(
                    0,
                    resources.getDimensionPixelOffset(R.dimen.bottom_tab_bar_view_height)
            )

            itemMargin = getDimensionPixelOffset(
                    1,
                    resources.getDimensionPixelOffset(R.dimen.general_padding_15dp)
            )

            itemPadding = getDimensionPixelOffset(
                    2,
                    resources.getDimensionPixelOffset(R.dimen.general_padding_11dp)
            )
        }.recycle()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setupViews() {
        mItemContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL

            // A z of 1 draws the icons above the circle row and the selected circle.
            z = 1f
        }

        mCircleIndicatorContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }


        addView(mCircleIndicatorContainer, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        addView(mItemContainer, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // The selected circle is added after the circle row, so it draws over that row but under
        // the raised icons.
        createIndicators()
        createSelectedCircle()
    }

    private fun createIndicators() {
        val circleDrawable = createCircleDrawable(normalColor, itemSize)

        // Builds one circle per entry already in indicatorViews; every circle after the first gets
        // itemMargin on its left, matching the icon spacing.
        indicatorViews.forEachIndexed { index, _ ->
            ImageView(context).apply indicator@{
                this.setImageDrawable(circleDrawable)

                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    if (index != 0) {
                        leftMargin = itemMargin
                    }

                    addItemView(this@indicator, this)
                }
            }
        }
    }

    private fun addItemView(view: ImageView, params: ViewGroup.LayoutParams) {
        LinearLayout(context).apply {
            this.gravity = Gravity.CENTER

            this.addView(view, params)
            this.setOnClickListener(itemClickListener)

            mCircleIndicatorContainer.addView(this)
        }
    }

    private fun createSelectedCircle() {
        val circleDrawable = createCircleDrawable(selectedColor, itemSize)
        mSelectedCircle = ImageView(context).apply {

            this.setImageDrawable(circleDrawable)
            val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )

            this@AnimBottomTabbar.addView(this, params)
        }
    }

    /**
     * A cornerRadius equal to the diameter is more than half the side, so the square draws as a
     * full circle of diameter by diameter pixels.
     */
    private fun createCircleDrawable(@ColorInt color: Int, diameter: Int): Drawable =
            GradientDrawable().apply {
                cornerRadius = diameter * 1f
                setColor(color)
                setSize(diameter, diameter)
            }

    fun selectPosition(position: Int, animate: Boolean) {
        var currentPosition = position
        // Out-of-range positions are clamped: with three icons, 5 becomes 2 and -1 becomes 0. With
        // no icons nothing happens.
        if (indicatorViews.isNotEmpty()) {
            if (currentPosition < 0) {
                currentPosition = 0
            }

            if (currentPosition >= indicatorViews.size) {
                currentPosition = indicatorViews.size - 1
            }

            val selectedView = indicatorViews[currentPosition]
            // Read before posting, so this is the icon selected at call time.
            val preView = indicatorViews[mSelectedPosition]

            selectedView.also {
                // The block runs later on the view's message queue, after work already queued,
                // such as a pending layout.
                it.post {
                    if (!animate) {
                        preView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                        // The circle offset is position times (itemSize + itemMargin); with
                        // itemSize 100 and itemMargin 20, position 2 gives 240 px.
                        mSelectedCircle.x = ((itemSize + itemMargin) * currentPosition).toFloat()
                        // Setting mSelectedPosition also runs applyIndicatorColors through its
                        // observer.
                        mSelectedPosition = currentPosition
                        selectedView.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
                        return@post
                    }

                    // Animates translationX from the old offset to the new one; from position 0 to
                    // 2 with the numbers above, that is 0 to 240 px over 240 ms at constant speed.
                    ValueAnimator.ofFloat(((itemSize + itemMargin) * mSelectedPosition).toFloat(), ((itemSize + itemMargin) * currentPosition).toFloat()).apply {
                        addUpdateListener {
                            mSelectedCircle.translationX = it.animatedValue as Float
                        }

                        interpolator = LinearInterpolator()

                        duration = 240

                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // The selection changes, and the icons recolour, only once the
                                // slide ends; a tap during the slide still sees the old
                                // mSelectedPosition.
                                mSelectedPosition = currentPosition
                            }
                        })
                    }.start()
                }
            }
        }
    }

    private fun setItemRes(itemRes: List<Int>) {
        if (itemRes.isEmpty()) {
            return
        }

        // Old icons are removed from both the list and the row, so indices start again at 0 in key
        // order.
        indicatorViews.clear()
        mItemContainer.removeAllViews()

        for ((index, res) in itemRes.withIndex()) {
            ImageView(context).also { img ->
                img.setImageResource(res)

                val params = LinearLayout.LayoutParams(itemSize, itemSize).also {
                    if (index != 0) {
                        it.leftMargin = itemMargin
                    }
                }

                img.setPadding(itemPadding, itemPadding, itemPadding, itemPadding)

                // The current selection may already be set before the icons exist, so that icon is
                // tinted black here rather than by the observer.
                if (index == mSelectedPosition) {
                    img.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
                }

                LinearLayout(context).apply {
                    gravity = Gravity.CENTER
                    addView(img, params)

                    indicatorViews.add(img)

                    this@AnimBottomTabbar.mItemContainer.addView(this)
                }

                // The listener goes on the icon itself, the same object stored in indicatorViews,
                // so indexOf finds its position.
                img.setOnClickListener(itemClickListener)
            }
        }
    }

    private fun applyIndicatorColors(oldPosition: Int, selectedPosition: Int) {
        indicatorViews.forEachIndexed { index, view ->
            if (index == oldPosition) {
                // Multiplying by white leaves the icon's colours unchanged, which removes the
                // black tint.
                view.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
            }

            // Checked after the old position, so when both are equal the icon ends black.
            if (index == selectedPosition) {
                view.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    //Listener
    interface OnIndicatorItemClickListener {
        /**
         * Receives the itemResList key of the tapped icon before the circle starts moving.
         */
        fun onItemClick(itemType: String)
    }
}
