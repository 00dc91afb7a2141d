/*
 * Subclass that only passes its constructors on; the two-argument one, used when inflating from a
 * layout, supplies the platform textViewStyle as the default style.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The link-marking text view of the bubble and central text layouts.
 */
public class AutoLinkTextView extends AutoLinkTextView2 {

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        super(context, attrs, defStyleAttr, mask, marker);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);
    }
}
