/*
 * Image bubble that makes its tick icon visible on construction and lets callers switch between a
 * single and a double tick and tint it.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageBubbleTickView extends ImageBubbleView {

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public ImageBubbleTickView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ImageBubbleTickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 0 is View.VISIBLE, whatever the layout declared for the tick.
        this.getVTickImage().setVisibility(0);
    }

    public final void setTickIcon(boolean doubleTick, String colorString) {
        // A null colour keeps any earlier tint. A string Color.parseColor rejects, such as "red1",
        // throws IllegalArgumentException out of this method before the icon is set.
        if (colorString != null) {
            this.getVTickImage().setColorFilter(Color.parseColor(colorString));
        }

        if (doubleTick) {
            this.getVTickImage().setImageResource(R.drawable.reading_icon_doubletick_supersmall);
        } else {
            this.getVTickImage().setImageResource(R.drawable.reading_icon_tick_supersmall);
        }

    }
}
