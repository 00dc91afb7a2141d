/*
 * A horizontal action bar that inflates a title TextView and two ImageViews, configures them from
 * XML attributes, and forwards their clicks to an ItemActionListener. Setting title, drawableLeft
 * or drawableRight pushes the value to its child view right away through an observable delegate.
 * For that reason, init must find the child views before readAttributes assigns these properties.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tbcstory.app.android.R
import kotlin.properties.Delegates

class TBCActionBarView @JvmOverloads constructor(
    context: Context?,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {
    /**
     * Every assignment, including the one in readAttributes, calls updateTitleText; tvTitle is
     * lateinit, so assigning before findViews would throw UninitializedPropertyAccessException.
     */
    var title: String? by Delegates.observable<String?>(null) { _, _, _ ->
        updateTitleText()
    }

    private lateinit var tvTitle: TextView

    var drawableLeft: Drawable? by Delegates.observable<Drawable?>(null) { _, _, _ ->
        updateDrawableLeft()
    }
    private lateinit var ivDrawableLeft: ImageView

    var drawableRight: Drawable? by Delegates.observable<Drawable?>(null) { _, _, _ ->
        updateDrawableRight()
    }
    private lateinit var ivDrawableRight: ImageView

    var titleFontPath: String? = null
    var titleFontSize: Int = 15
    var titleColor: Int = -1

    var onActionBarItemClickListener: ItemActionListener? = null

    init {
        inflateView()
        findViews()
        readAttributes(attributeSet)
        // Styling reads titleFontPath, titleFontSize and titleColor once, here, after
        // readAttributes assigns them, so later assignments do not restyle tvTitle.
        setupViewStyleAndEvents()
    }

    protected fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context
            .obtainStyledAttributes(attrs, R.styleable.TBCActionBarView)
        // When index 4 is absent, the regular font path resource is used, so the title still gets
        // a typeface.
        if (typedArray.hasValue(4)) {
            titleFontPath = typedArray.getString(4)
        } else {
            titleFontPath = context.getString(R.string.font_path_regular)
        }

        // The current value, 15, is the default when the attribute is missing.
        titleFontSize = typedArray.getDimensionPixelSize(0, titleFontSize)
        title = typedArray.getString(5)
        titleColor = typedArray.getColor(3, -1)

        drawableLeft = typedArray.getDrawable(1)
        drawableRight = typedArray.getDrawable(2)

        // Every value is read before recycle, because the TypedArray must not be touched
        // afterwards.
        typedArray.recycle()
    }

    protected fun inflateView() {
        orientation = HORIZONTAL

        // With attachToRoot true, the layout's children become children of this view, which lets
        // findViews resolve them by id.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tbc_action_bar, this, true)
        id = R.id.actionBarView
        gravity = Gravity.CENTER_VERTICAL
    }

    protected fun findViews() {
        tvTitle = findViewById(R.id.tvTitle)
        ivDrawableLeft = findViewById(R.id.ivDrawableLeft)
        ivDrawableRight = findViewById(R.id.ivDrawableRight)
    }

    protected fun setupViewStyleAndEvents() {
        // Inside run, this is the path string, while context is still the view's context.
        titleFontPath?.run {
            tvTitle.setTypeface(Typeface.createFromAsset(context.assets, this))
        }
        tvTitle.textSize = titleFontSize.toFloat()
        tvTitle.setTextColor(titleColor)

        tvTitle.setOnClickListener {
            onActionBarItemClickListener?.onTextClick(it as TextView)
        }
        // Clicks on the left icon go to onItemClick and clicks on the right icon go to
        // onItemLongClick, both with 0.
        ivDrawableLeft.setOnClickListener { onActionBarItemClickListener?.onItemClick(it, 0) }
        ivDrawableRight.setOnClickListener { onActionBarItemClickListener?.onItemLongClick(it, 0) }
    }

    private fun updateTitleText() {
        tvTitle.text = title
    }

    private fun updateDrawableLeft() {
        ivDrawableLeft.setImageDrawable(drawableLeft)
    }

    private fun updateDrawableRight() {
        ivDrawableRight.setImageDrawable(drawableRight)
    }

    /**
     * Only the title fades; the icons keep their alpha.
     */
    fun setTitleAlpha(alpha: Float) {
        tvTitle.setAlpha(alpha)
    }
}
