/*
 * Vertical linear layout that inflates a fixed central-text layout into itself as soon as it is
 * constructed. The constructor attaches the inflated children directly to this view, then sets
 * vertical orientation and full-width, content-height layout parameters.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CentralTextLayout extends LinearLayout {

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public CentralTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
                             DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public CentralTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        setOrientation(LinearLayout.VERTICAL);
        // These are only this view's own default params; a parent that adds it with other params
        // replaces them.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                      ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final int getLayoutRes() {
        return R.layout.view_story_chat_image_central_text_cell;
    }

}
