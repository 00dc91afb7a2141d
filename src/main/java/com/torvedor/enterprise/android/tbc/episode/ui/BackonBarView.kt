package com.torvedor.enterprise.android.tbc.episode.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tbcstory.app.android.R

/**
 * The implementation class of the Backon progress bar UI
 *
 * Support custom styling attribute:
 *
 * @see R.styleable.BackonBarView for available attributes
 *
 * The subclass can override [getLayoutRes] to customize its appearance
 * which will require it to also include a layout file with the same view ids as BackonBarView
 * to provide the matching interface
 *
 * @see getLayoutRes
 */
open class BackonBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    lateinit var ivCountIcon: ImageView
    lateinit var tvCount: TextView
    lateinit var tvPercentage: TextView
    lateinit var sbProgress: ProgressBar
    private var seekBarBackground: Drawable? = null
    private var countTextSize: Int = 0
    private var percentageTextSize: Int = 0
    private var countTextColor: Int = 0
    private var iconTint: Int = 0
    private var percentageTextColor: Int = 0

    /**
     * The order matters. Views must be inflated before they are bound. readAttributes touches
     * sbProgress, so binding comes first. applyStyles needs the values that were read.
     */
    init {
        inflateLayout()
        bindViews()
        readAttributes(attrs)
        applyStyles()
    }

    /**
     * Update UI for current Backon progress
     *
     * @param supportTargetCountsText the text of current progress to show in the count label
     * @param progressValue           the current value for progress bar
     * @param percentageDisplayString the display String of current percentage progress
     */
    fun setCountAndPercentage(supportTargetCountsText: String, progressValue: Int,
                              percentageDisplayString: String) {
        tvCount.text = supportTargetCountsText
        tvPercentage.text = percentageDisplayString
        // A negative value leaves the bar unchanged, but both texts still update.
        if (progressValue >= 0) {
            setProgressValue(progressValue)
        }
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // Default drawable, kept when the styled attribute is absent.
        seekBarBackground = ContextCompat.getDrawable(context, R.drawable.view_backon_seekbar_background)
        with(context.obtainStyledAttributes(attrs, R.styleable.BackonBarView)) {
            // keep the default background when the attribute is not set
            seekBarBackground = getDrawable(5) ?: seekBarBackground
            // The fallback of 14 is raw pixels, not sp.
            countTextSize = getDimensionPixelSize(6, 14)
            percentageTextSize = getDimensionPixelSize(4,
                    14)
            countTextColor = getColor(2,
                    ContextCompat.getColor(context, R.color.colorWhite))
            iconTint = getColor(1, 0)
            percentageTextColor = getColor(3,
                    ContextCompat.getColor(context, R.color.colorWhite))
            setSeekBarTopPadding(
                    getDimensionPixelOffset(0, 0))
            // Must stay after the last read, because the TypedArray cannot be used once recycled.
            recycle()
        }
    }

    private fun inflateLayout() {
        orientation = VERTICAL
        // getLayoutRes runs from the constructor, so an override must not read subclass
        // properties, which are not yet initialized.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
    }

    /**
     * Override this method to provide custom view for subclass
     *
     * The view ids need to be the SAME as in the default BackonBarView layout
     *
     * @see R.layout.view_backon_bar
     *
     * @return the layout resource id to inflate into view
     */
    open fun getLayoutRes(): Int {
        return R.layout.view_backon_bar
    }

    private fun bindViews() {
        ivCountIcon = findViewById(R.id.ivCountIcon)
        tvCount = findViewById(R.id.tvCount)
        tvPercentage = findViewById(R.id.tvPercentage)
        // Subclass layouts must also give the bar the id pbProgress.
        sbProgress = findViewById(R.id.pbProgress)
    }

    private fun applyStyles() {
        seekBarBackground?.let {
            setSeekBarDrawable(it)
        }
        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize.toFloat())
        tvPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentageTextSize.toFloat())
        tvCount.setTextColor(countTextColor)
        tvPercentage.setTextColor(percentageTextColor)
        ivCountIcon.setColorFilter(iconTint)
        ivCountIcon.setImageResource(getCountIconDrawableRes())
    }

    /**
     * Override this method to provide custom the count icon drawable for subclass
     *
     * @return the drawable resource id shown as the count icon
     */
    open fun getCountIconDrawableRes(): Int {
        return R.drawable.home_icon_heart_small
    }

    private fun setSeekBarTopPadding(topPadding: Int) {
        // The padding is added to the layout's existing top margin, for example 8 + 4 = 12. A
        // repeated call adds it again.
        sbProgress.post {
            // This cast throws unless the bar's parent is a LinearLayout.
            val layoutParams = sbProgress.layoutParams as LayoutParams
            layoutParams.topMargin = layoutParams.topMargin + topPadding
            sbProgress.layoutParams = layoutParams
        }
    }

    private fun setSeekBarDrawable(drawable: Drawable) {
        sbProgress.progressDrawable = drawable
    }

    private fun setProgressValue(value: Int) {
        // The update is posted, so it lands after the text changes made in setCountAndPercentage.
        sbProgress.post {
            sbProgress.progress = value
            sbProgress.refreshDrawableState()
        }
    }
}
