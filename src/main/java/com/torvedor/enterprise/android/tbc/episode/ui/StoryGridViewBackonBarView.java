/*
 * A grid-view variant of BackonBarView that keeps the base behavior and only swaps in its own
 * layout and count icon through two overrides.
 */
package com.torvedor.enterprise.android.tbc.episode.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StoryGridViewBackonBarView extends BackonBarView {

    public StoryGridViewBackonBarView(Context context) {
        // Mask 6 sets bits 2 and 4, so both the attribute set and the style attribute are replaced
        // with defaults.
        this(context, null, 0, 6, null);
    }

    public StoryGridViewBackonBarView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0 and keeps the given attribute set.
        this(context, attributeSet, 0, 4, null);
    }

    // Default-argument constructor: mask bit 2 defaults the attribute set, bit 4 the style attribute.
    public StoryGridViewBackonBarView(Context context, AttributeSet attributeSet, int number, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : number);
    }

    public StoryGridViewBackonBarView(Context context, AttributeSet attributeSet, int number) {
        super(context, attributeSet, number);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * Replaces the base layout resource with the grid version for this variant.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.view_story_grid_view_backon_bar;
    }


    /**
     * Supplies the smallest heart drawable as the count icon for the grid variant.
     */
    @Override
    public int getCountIconDrawableRes() {
        return R.drawable.home_icon_heart_supersmall;
    }
}
