/*
 * Builds a tab strip: a row of text tabs separated by thin dividers, with a coloured selection bar
 * under it and an optional bottom line, all stacked in a vertical container. Styling is read from
 * XML attributes once at construction, before the layout is built. Titles arrive as string
 * resource ids through itemTitleList or setTitles, which reuse existing tab views, append new ones
 * and trim extras. selectTab then restyles every tab and, after layout, places the bar by adding
 * up the widths, margins and dividers to the left of the chosen tab. A click goes first to an
 * optional listener that can consume it, then to the view pager if one is set, or else to an
 * animated selectTab.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.torvedor.enterprise.android.tbc.common.cache.ColorHelper
import com.torvedor.enterprise.android.tbc.common.cache.Logger
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.tbcstory.app.android.R
import kotlin.properties.Delegates

class TabIndicator @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    var mDividerWidth: Int = 0
    var mDividerHeight: Int = 0
    var mDividerColor: Int = 0
    var mDividerAlpha: Float = 0f
    var mTextColor: Int = 0
    var mSelectedTextColor: Int = 0
    var mUnselectedTextColor: Int = 0
    var mSelectedTextStyle: Int = 0
    var mUnselectedTextStyle: Int = 0
    var mSelectedBarColor: Int = 0
    var mTabBarBackgroundColor: Int = 0
    var mSelectedBarHeight: Int = 0
    var mBottomDivider: Boolean = false
    /**
     * Index of the highlighted tab; selectTab always clamps it into the current tab range before
     * storing it.
     */
    var mSelectedPosition: Int = 0
    /**
     * Nothing in this class assigns it, so it stays 0 unless set from outside; it widens the bar
     * on both sides and shifts it left by the same amount.
     */
    var mSelectedBarPadding: Int = 0

    var mCellPadding: Int = 0
    var mFirstTabLeftPadding: Int = 0

    var mViewPager: ViewPager? = null

    var mMainContainer: LinearLayout = LinearLayout(context)
    var mContainer: LinearLayout = LinearLayout(context)
    var mSelectedBar: View? = null
    var mSelectedBarContainer: LinearLayout = LinearLayout(context)

    /**
     * Holds only the tab views, in display order, while mContainer holds the tabs with dividers
     * between them, so tab i is child 2*i there.
     */
    var mContentList = mutableListOf<TBCTextView>()

    /**
     * Counts tabs ever added and is used only for logging; trimming tabs never lowers it.
     */
    var mCount = 0
    var mOnIndicatorTabClickListener: OnIndicatorTabClickListener? = null

    var mOnPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {

        }
    }

    /**
     * The order matters: buildLayout reads mBottomDivider and the divider colour set by
     * readAttributes, and initSelectedBar puts the bar into the container that buildLayout placed
     * in the tree.
     */
    init {
        readAttributes(attrs)
        buildLayout()
        initSelectedBar()
    }

    fun readAttributes(attrs: AttributeSet?) {
        mDividerWidth = context.resources.getDimensionPixelOffset(R.dimen.general_padding_1dp)
        mDividerHeight = context.resources.getDimensionPixelOffset(R.dimen.general_padding_10dp)
        mSelectedTextStyle = R.style.TBCFontStyle_tabindicatortitle
        mUnselectedTextStyle = R.style.TBCFontStyle_tabindicatortitle
        // Attributes are read by their position in the TabIndicator styleable array, and each one
        // falls back to the default given next to it.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabIndicator)
        mDividerColor = typedArray.getColor(4,
                ContextCompat.getColor(context, R.color.colorWarmGray))
        mDividerAlpha = typedArray.getFloat(3, 0.5f)
        mDividerWidth = typedArray.getDimensionPixelSize(5,
                context.resources.getDimensionPixelSize(R.dimen.general_padding_1dp))
        mTextColor = typedArray.getColor(0,
                ContextCompat.getColor(context, R.color.colorWarmGray))
        // The selected and unselected colours default to transparent, which is 0, and selectTab
        // treats 0 as "keep mTextColor".
        mSelectedTextColor = typedArray.getColor(9,
                Color.TRANSPARENT)
        mUnselectedTextColor = typedArray.getColor(
                11,
                Color.TRANSPARENT)
        mSelectedBarColor = typedArray.getColor(7,
                Color.TRANSPARENT)
        mTabBarBackgroundColor = typedArray.getColor(10,
                ContextCompat.getColor(context, R.color.colorBlack))
        mSelectedBarHeight = typedArray.getDimensionPixelSize(8,
                0)
        mBottomDivider = typedArray.getBoolean(2,
                false)

        mCellPadding = typedArray.getDimensionPixelSize(1,
                0)

        mFirstTabLeftPadding = typedArray.getDimensionPixelSize(6,
                0)

        // The TypedArray has to be recycled once every value is read.
        typedArray.recycle()
    }

    fun buildLayout() {
        mMainContainer = LinearLayout(context)
        mMainContainer.orientation = LinearLayout.VERTICAL
        val mParam = LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT)
        mMainContainer.layoutParams = mParam

        mContainer = LinearLayout(context)
        mContainer.orientation = LinearLayout.HORIZONTAL
        mContainer.gravity = Gravity.CENTER_VERTICAL
        // Height 0 with weight 1 lets the tab row take all the height the selection bar and the
        // bottom divider leave over.
        var mContainerParams = LayoutParams(LayoutParams.WRAP_CONTENT,
                0, 1F)
        mMainContainer.addView(mContainer, mContainerParams)

        mSelectedBarContainer.orientation = LinearLayout.HORIZONTAL
        var mSelectedBarContainerParams = LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT)
        mMainContainer.addView(mSelectedBarContainer, mSelectedBarContainerParams)

        if (mBottomDivider) {
            // This bottom line is always 1 pixel high and spans the full width; mDividerHeight is
            // not used for it.
            val dividerParam = LayoutParams(LayoutParams.MATCH_PARENT, 1)
            val divider = View(context)
            divider.setBackgroundColor(ColorHelper.INSTANCE.applyAlpha(mDividerColor, mDividerAlpha))
            mMainContainer.addView(divider, dividerParam)
        }
        addView(mMainContainer)
    }

    fun setViewPager(viewPager: ViewPager) {
    }

    fun setTitles(list: List<Int>) {
        if (mViewPager != null) {
            (mViewPager as ViewPager).removeOnPageChangeListener(mOnPageChangeListener)
            mViewPager = null
        }

        // An empty list returns early here and leaves the current tabs and selection untouched.
        if (list.isNotEmpty()) {
            for (i in 0..list.lastIndex) {
                val title = list[i]

                // Existing tab views are reused by index and only get a new title; only positions
                // past the current list create views.
                if (i < mContentList.size) {
                    setTabTitleRes(mContentList[i], title)
                } else {
                    addTab(title, i == 0)
                }
            }

            // Drops tab references beyond the new list size, for example 4 tabs cut down to 2
            // keeps indexes 0 and 1.
            val start = list.size
            while (mContentList.size > start) {
                mContentList.removeAt(start)
            }

            // n tabs take 2n-1 children because a divider sits before every tab but the first, so
            // going from 4 tabs (7 children) to 2 keeps 3: tab, divider, tab.
            val start2 = list.size * 2 - 1
            while (mContainer.childCount > start2) {
                mContainer.removeView(mContainer.getChildAt(start2))
            }
            // Reapplies the old selection, which selectTab clamps if the list got shorter.
            selectTab(mSelectedPosition, false)
        }
    }

    fun createTabView(isFirst: Boolean): TBCTextView {

        val title = TBCTextView(context)
        with(title) {
            setBackgroundResource(R.color.colorTransparent)
            gravity = Gravity.CENTER
            maxLines = 1
            setTextColor(mTextColor)
        }


        // The first tab's left margin is mFirstTabLeftPadding and every other margin is
        // mCellPadding; selectTab repeats this same sum to place the bar.
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        if (isFirst) {
            params.setMargins(mFirstTabLeftPadding, 0, mCellPadding, 0)
        } else {
            params.setMargins(mCellPadding, 0, mCellPadding, 0)
        }
        title.setOnClickListener(mTabClickListener)
        title.layoutParams = (params)
        return title
    }

    /**
     * Resource ids 0 and -1 are skipped, so no tab is made for them.
     */
    fun addTab(titleRes: Int, isFirst: Boolean) {
        if (titleRes != 0 && titleRes != -1) {
            if (mContentList.size > 0) {
                addDivider()
            }
            val item = createTabView(isFirst)
            setTabTitleRes(item, titleRes)
            mContentList.add(item)
            mContainer.addView(item)
            // The post-increment logs the count as it was before this tab.
            Logger.create("Indicator").debug("mCount = ${mCount++}")
        }
    }

    fun setTabText(tab: TBCTextView, title: CharSequence) {
        tab.text = title
    }

    fun setTabTitleRes(tab: TBCTextView, titleRes: Int) {
        // The string resource id also becomes the view id, so two tabs with the same title share
        // an id.
        tab.id = (titleRes)
        val title = context.getString(titleRes)
        setTabText(tab, title)
    }

    fun addDivider() {
        val dividerParams = LayoutParams(mDividerWidth, LayoutParams.MATCH_PARENT)
        val divider = View(context)
        divider.setBackgroundColor(ColorHelper.INSTANCE.applyAlpha(mDividerColor, mDividerAlpha))
        mContainer.addView(divider, dividerParams)
    }

    fun initSelectedBar() {
        mSelectedBar = View(context)
        mSelectedBar?.setBackgroundColor(mSelectedBarColor)
        // Starts at full width; selectTab later replaces the width and left margin with measured
        // values.
        val lparams = LayoutParams(LayoutParams.MATCH_PARENT, mSelectedBarHeight)
        mSelectedBarContainer.addView(mSelectedBar, lparams)
    }

    fun setSelectedPosition(position: Int) {
        selectTab(position, false)
    }

    fun selectTab(position: Int, animation: Boolean) {
        // Does nothing while there are no tabs. Otherwise, with 3 tabs, position -1 becomes 0 and
        // position 5 becomes 2.
        if (mContentList.isEmpty()) return
        val tmpPosition = if (position < 0) 0 else position
        val newPosition = if (tmpPosition >= mContentList.size)
            mContentList.size - 1 else tmpPosition
        mSelectedPosition = newPosition
        val targetView = mContentList[newPosition]

        for ((index, element) in mContentList.withIndex()) {
            // Every tab is first reset to mTextColor, so a selected or unselected colour of 0
            // leaves that colour in place.
            element.setTextColor(mTextColor)

            if (index == newPosition) {
                element.setTextStyle(mSelectedTextStyle)
                if (mSelectedTextColor != 0) {
                    element.setTextColor(mSelectedTextColor)
                }
            } else {
                element.setTextStyle(mUnselectedTextStyle)
                if (mUnselectedTextColor != 0) {
                    element.setTextColor(mUnselectedTextColor)
                }
            }
        }

        // Posted so the widths are read after the pending layout pass, once the new styles and
        // texts have been measured.
        targetView.post {
            val targetWidth = measureWidth(targetView) + mSelectedBarPadding * 2
            //regard first element is visible element
            var nextLeft = if (newPosition == 0) mFirstTabLeftPadding else mCellPadding
            // Example: first padding 16, cell padding 8, divider 1, tab widths 100 and 80,
            // selecting index 2. Start at 8, add 16+100+8+1 to get 133, then 8+80+8+1 to get 230,
            // so the bar's left margin is 230 minus mSelectedBarPadding.
            for (i in 0 until mSelectedPosition) {

                val leftPadding = if (i == 0) mFirstTabLeftPadding else mCellPadding
                nextLeft += leftPadding
                nextLeft += measureWidth(mContentList[i])
                nextLeft += mCellPadding
                nextLeft += mDividerWidth
            }
            nextLeft -= mSelectedBarPadding

            if (!animation) {

                val u = mSelectedBar?.layoutParams as LayoutParams
                u.width = targetWidth
                u.setMargins(nextLeft, 0, 0, 0)
                mSelectedBar?.layoutParams = u

            } else {
                // Over 300 ms the bar goes from its current width and x to the target. "width" and
                // "x" are only keys for reading the animated values, and each frame writes them
                // back as the layout width and left margin.
                val animationDuration = 300L

                val height = PropertyValuesHolder.ofInt("width",
                        mSelectedBar!!.width, targetWidth)
                val lift = PropertyValuesHolder.ofInt("x",
                        mSelectedBar!!.x.toInt(), nextLeft)
                val animator = ValueAnimator.ofPropertyValuesHolder(height, lift)
                animator.duration = animationDuration
                animator.addUpdateListener { valueAnimator ->
                    val animatedWidth = valueAnimator.getAnimatedValue("width") as Int
                    val animatedX = valueAnimator.getAnimatedValue("x") as Int
                    val u2 = mSelectedBar?.layoutParams as LayoutParams
                    u2.width = animatedWidth
                    u2.setMargins(animatedX, 0, 0, 0)
                    mSelectedBar?.layoutParams = u2
                }
                animator.start()

            }
        }
    }

    /**
     * Clicks on the tab that is already selected, or on a view not in mContentList, are ignored.
     */
    private val mTabClickListener = OnClickListener { v ->
        val position = mContentList.indexOf(v)
        if ((position != -1) && (mSelectedPosition != position)) {
            if (mOnIndicatorTabClickListener != null) {
                val ret = mOnIndicatorTabClickListener!!.onIndicatorTabClick(position)
                // A listener that returns true consumes the click, and the pager and selection
                // stay as they were.
                if (ret) {
                    return@OnClickListener
                }
            }
            if (mViewPager != null) {
                // With a pager the click only changes the page; selectTab is not called here.
                mViewPager!!.setCurrentItem(position, false)
            } else {
                selectTab(position, true)
            }
        }
    }

    /**
     * Returns measuredWidth in both cases; a view not yet laid out (width 0) is first measured
     * with no width limit and an upper bound on height.
     */
    fun measureWidth(view: View): Int {
        val width = view.width
        if (width == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST))
        }
        return view.measuredWidth
    }

    interface OnIndicatorTabClickListener {
        fun onIndicatorTabClick(clickTabIndex: Int): Boolean
    }

    /**
     * Each assignment rebuilds the tabs through setTitles; the first empty list causes no call.
     */
    var itemTitleList: List<Int> by Delegates.observable(ArrayList()) { _, _, newValue ->
        setTitles(newValue)
    }

}
