package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tbcstory.app.android.R;

/**
 * The app's TextView. A text style is a TBCFontStyle_* text appearance, and the optional shadow
 * keeps light text readable over pictures.
 */
public class TBCTextView extends AppCompatTextView {

    /**
     * The last style given to setTextStyle; null until one is set.
     */
    private Integer textStyle;

    private boolean withShadow;

    public TBCTextView(Context context) {
        this(context, null);
    }

    public TBCTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TBCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Integer getTextStyle() {
        return textStyle;
    }

    /**
     * Applies the text appearance; a null style is ignored.
     */
    public void setTextStyle(Integer styleRes) {
        if (styleRes != null) {
            textStyle = styleRes;
            TextViewCompat.setTextAppearance(this, styleRes);
        }
    }

    public boolean getWithShadow() {
        return withShadow;
    }

    public void setWithShadow(boolean withShadow) {
        this.withShadow = withShadow;
        updateShadow();
    }

    /**
     * Draws the shadow when withShadow is set, and removes it otherwise.
     */
    private void updateShadow() {
        if (withShadow) {
            float radius = getResources().getDisplayMetrics().density * 2f;
            setShadowLayer(radius, 0f, radius / 2f, ContextCompat.getColor(getContext(), R.color.base_text_shadow));
        } else {
            setShadowLayer(0f, 0f, 0f, 0);
        }
    }
}
