/*
 * Plain color drawable sized from the general divider dimensions, so containers that measure
 * dividers by intrinsic size draw them at that width and height.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.tbcstory.app.android.R;

/**
 * Solid color drawable that reports the general divider dimensions as its intrinsic size.
 */
public final class DividerDrawable extends ColorDrawable {

    private final int dividerHeight;

    private final int dividerWidth;

    /**
     * Both sizes are resolved to whole pixels once here; later resource or density changes do not
     * update them.
     */
    public DividerDrawable(Context context, int color) {
        super(color);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.general_divider_height);
        dividerWidth = context.getResources().getDimensionPixelSize(R.dimen.general_divider_width);
    }

    @Override
    public int getIntrinsicWidth() {
        return dividerWidth;
    }

      @Override
    public int getIntrinsicHeight() {
        return dividerHeight;
    }
}
