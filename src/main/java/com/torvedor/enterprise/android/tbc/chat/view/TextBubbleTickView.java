/*
 * Text bubble that makes its tick icon visible and sets it to a single or double tick with an
 * optional tint. Unlike the image and voice bubbles, it logs a colour string that cannot be parsed
 * instead of throwing.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TextBubbleTickView extends TextBubbleView {

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public TextBubbleTickView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public TextBubbleTickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.getVTickImage().setVisibility(0);
    }

    public final void setTickIcon(boolean doubleTick, String colorString) {
        // Falls back to black when the colour string cannot be parsed
        int color = Color.BLACK;
        // A null colour skips tinting entirely and keeps any earlier filter; only a non-null
        // string, parsed or not, sets the filter.
        if (colorString != null) {
            try {
                color = Color.parseColor(colorString);
            } catch (Exception e) {
                Logger.Companion logger = Logger.Companion;
                String simpleName = this.getClass().getSimpleName();
                // The log tag is this class's simple name and the message is the exception's
                // string form; for "#12" the tint then stays black.
                Logger.Companion.create(simpleName).error(String.valueOf(e));
            }
            this.getVTickImage().setColorFilter(color);
        }

        if (doubleTick) {
            this.getVTickImage().setImageResource(R.drawable.reading_icon_doubletick_supersmall);
        } else {
            this.getVTickImage().setImageResource(R.drawable.reading_icon_tick_supersmall);
        }

    }
}
