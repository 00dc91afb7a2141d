/*
 * A RelativeLayout that inflates a text view, two image slots and a spacer, then draws itself as a
 * rounded background with an optional border. A ButtonStyle supplies the default background, text
 * and border colors and the text style, and setting it pushes those colors through the individual
 * property setters. Each color or width setter rebuilds a two-layer background, and each image
 * setter re-chooses which image slot is visible. Clickability drives a gray background tint, and
 * it can be tied to an EditText so that the button toggles after every edit.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView
import com.tbcstory.app.android.R

/**
 * Custom round corner button
 */
class TBCRoundCornerButton : RelativeLayout {

    companion object Companion {
        /**
         * Fallback used when the XML style attribute is missing or out of range.
         */
        val defaultButtonStyle: TBCRoundCornerButton.ButtonStyle = ButtonStyle.WHITE
    }

    var buttonStyle: ButtonStyle? = null
        set(value) {
            // Re-assigning the same style does nothing; assigning null stores null but leaves the
            // current colors as they are.
            if (field != value) {
                field = value
                field?.let {
                    // Each of these setters rebuilds the background when its value changes, so a
                    // style switch can rebuild it up to twice.
                    btnBackgroundColor = it.getDefaultBackgroundColor(context)
                    textColor = it.getDefaultTextColor(context)
                    borderColor = it.getDefaultBorderColor(context)
                }
            }
        }

    /**
     * The value of the text (public use)
     */
    var text: String?
        get() = tvText.text.toString()
        set(value) {
            tvText.text = value
        }

    /**
     * Update text color
     */
    var textColor: Int = Color.BLACK
        set(value) {
            field = value
            tvText.setTextColor(value)
        }

    /**
     * Update button background color
     */
    var btnBackgroundColor: Int = Color.WHITE
        set(value) {
            // The equality guard skips building a new LayerDrawable when the color is unchanged.
            if (field != value) {
                field = value
                updateBackground()
            }
        }

    /**
     * Update border color
     */
    var borderColor: Int? = null
        set(value) {
            if (field != value) {
                field = value
                updateBackground()
            }
        }

    /**
     * Update border width
     */
    var borderWidth: Int = 1
        set(value) {
            if (field != value) {
                field = value
                updateBackground()
            }
        }

    /**
     * Is centralize image next to the text
     */
    var centerImage: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateImages()
            }
        }

    /**
     * Set the image drawable
     */
    var drawableImage: Drawable? = null
        set(value) {
            if (field != value) {
                field = value
                updateImages()
            }
        }

    var textStyle: Int? = null
        set(value) {
            // A null value leaves the text view's style untouched.
            if (field != value && value != null) {
                tvText.textStyle = value
            }
        }


    private lateinit var tvText: TBCTextView
    private lateinit var ivDrawableLeft: ImageView
    private lateinit var ivDrawableCenter: ImageView
    private lateinit var vSpaceTextRight: View

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The order matters: views must be bound before readAttributes, because its setters touch the
     * lateinit views, and the tint is set last so that it reflects the final clickable state.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout()
        bindViews()
        readAttributes(attrs)
        initTint()
    }

    override fun setClickable(clickable: Boolean) {
        // This is read before super changes the value, so the tint is only redone on a real
        // change.
        val isClickableChanged = this.isClickable != clickable
        super.setClickable(clickable)
        if (isClickableChanged) {
            updateTintByClickable()
        }
    }

    fun bindClickableCondition(editText: EditText, isClickableCondition: (() -> Boolean)) {
        editText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {
                // Runs after every edit; the caller's condition is re-evaluated, and the
                // setClickable override updates the gray tint.
                this@TBCRoundCornerButton.isClickable = isClickableCondition.invoke()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun setDrawableImageWithTint(drawable: Drawable?, tintColor: Int) {
        this.drawableImage = drawable
        // Both image views get the filter, so the tint stays in place when centerImage later moves
        // the image between slots.
        ivDrawableCenter.setColorFilter(tintColor)
        ivDrawableLeft.setColorFilter(tintColor)
    }

    private fun updateTintByClickable() {
        if (this.isClickable) {
            // A null tint shows the layered background's own colors; a non-clickable button gets a
            // flat warm-gray tint list.
            ViewCompat.setBackgroundTintList(this, null)
        } else {
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWarmGray)))
        }
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_tbc_round_corner_button, this)
    }

    private fun bindViews() {
        tvText = findViewById(R.id.tvText)
        ivDrawableLeft = findViewById(R.id.ivDrawableLeft)
        ivDrawableCenter = findViewById(R.id.ivDrawableCenter)
        vSpaceTextRight = findViewById(R.id.vSpaceTextRight)
    }

    private fun initTint() {
        updateTintByClickable()
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TBCRoundCornerButton)
        // Indices are positions in the TBCRoundCornerButton styleable array; the default of -1
        // makes fromIndex return null, which selects WHITE.
        val buttonStyleIndex = typedArray.getInt(2, -1)
        // The style is assigned first, so the attributes read below override the colors it sets.
        buttonStyle = ButtonStyle.fromIndex(buttonStyleIndex) ?: defaultButtonStyle

        text = typedArray.getString(0)
        // The value is in pixels; since it equals the field's initial 1, an absent attribute
        // causes no rebuild.
        borderWidth = typedArray.getDimensionPixelOffset(1, 1)
        centerImage = typedArray.getBoolean(4, false)
        val textStyleDefValue =
                buttonStyle?.getDefaultTextStyle(context)
                        ?: R.style.TBCFontStyle_body1
        // With no attribute present, the text style follows the button style, for example subhead1
        // for WHITE.
        textStyle = typedArray.getResourceId(5, textStyleDefValue)
        drawableImage = typedArray.getDrawable(3)
        typedArray.recycle()
    }

    private fun updateBackground() {
        // Both layers come from the same rounded shape: the lower one is filled with the
        // background color, and the upper one gains a stroke only when borderColor is set.
        val layerDrawable = LayerDrawable(arrayOf(
                getBackgroundDrawable(),
                getBorderDrawable()
        ))
        background = layerDrawable
    }

    private fun updateImages() {
        // In centered mode, the center image and the spacer to the right of the text appear only
        // when there is a drawable, and the left slot is always hidden.
        if (centerImage) {
            ivDrawableCenter.setImageDrawable(drawableImage)
            if (hasDrawableImage()) {
                ivDrawableCenter.visibility = View.VISIBLE
                vSpaceTextRight.visibility = View.VISIBLE
            } else {
                ivDrawableCenter.visibility = View.GONE
                vSpaceTextRight.visibility = View.GONE
            }
            ivDrawableLeft.visibility = View.GONE
        } else {
            // In the default mode, only the left slot can show, and only when there is a drawable.
            ivDrawableLeft.setImageDrawable(drawableImage)
            if (hasDrawableImage()) {
                ivDrawableLeft.visibility = View.VISIBLE
            } else {
                ivDrawableLeft.visibility = View.GONE
            }
            vSpaceTextRight.visibility = View.GONE
            ivDrawableCenter.visibility = View.GONE
        }
    }

    private fun hasDrawableImage(): Boolean {
        return drawableImage != null
    }

    private fun getBackgroundDrawable(): Drawable {
        val drawable: GradientDrawable = ContextCompat.getDrawable(context, R.drawable.background_round_button) as GradientDrawable
        drawable.setColor(btnBackgroundColor)
        return drawable
    }

    private fun getBorderDrawable(): Drawable {
        val drawable: GradientDrawable = ContextCompat.getDrawable(context, R.drawable.background_round_button) as GradientDrawable
        // A null border color adds no stroke, so borderWidth has no effect then.
        borderColor?.let { drawable.setStroke(borderWidth, it) }
        return drawable
    }

    enum class ButtonStyle {
        WHITE,
        BLACK,
        TRANSPARENT_WHITE,
        TRANSPARENT_BLACK,
        DarkGray;

        companion object {
            /**
             * Maps an ordinal to a style, for example 2 to TRANSPARENT_WHITE, while -1 or 5 gives
             * null.
             */
            fun fromIndex(index: Int): ButtonStyle? =
                    if (index < 0 || index >= ButtonStyle.values().size) {
                        null
                    } else {
                        ButtonStyle.values()[index]
                    }
        }

        fun getDefaultBackgroundColor(context: Context) = when (this) {
            WHITE -> Color.WHITE
            BLACK -> Color.BLACK
            TRANSPARENT_WHITE -> Color.TRANSPARENT
            TRANSPARENT_BLACK -> Color.TRANSPARENT
            DarkGray -> Color.WHITE
        }

        fun getDefaultTextColor(context: Context) = when (this) {
            WHITE -> Color.BLACK
            BLACK -> Color.WHITE
            TRANSPARENT_WHITE -> Color.WHITE
            TRANSPARENT_BLACK -> Color.BLACK
            DarkGray -> ContextCompat.getColor(context, R.color.colorDarkGray)
        }

        fun getDefaultBorderColor(context: Context) = when (this) {
            WHITE -> Color.WHITE
            // The border matches the background, black for BLACK and white for DarkGray, so it
            // does not stand out.
            BLACK -> getDefaultBackgroundColor(context)
            TRANSPARENT_WHITE -> Color.WHITE
            TRANSPARENT_BLACK -> Color.BLACK
            DarkGray -> getDefaultBackgroundColor(context)
        }

        fun getDefaultTextStyle(context: Context) = when (this) {
            WHITE -> R.style.TBCFontStyle_subhead1
            BLACK -> R.style.TBCFontStyle_body2
            TRANSPARENT_WHITE -> R.style.TBCFontStyle_body2
            TRANSPARENT_BLACK -> R.style.TBCFontStyle_subhead1
            DarkGray -> R.style.TBCFontStyle_subhead1
        }
    }
}
