/*
 * RecyclerView decoration that spaces grid cells by column. It splits the horizontal spacing
 * between neighbouring columns, adds a fixed bottom offset and can give the outer columns their
 * own edge spacing. The setters only store values; getItemOffsets reads them each time an item is
 * laid out.
 */
package com.torvedor.enterprise.android.tbc.toolbar.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** This is Grid Spacing Decoration using Recycler Grid */

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int edgeSpacing = 0;
    private int bottomSpacing = 0;
    private int spanCount = 1;

    public final void setEdgeSpacing(int edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
    }

    public final void setBottomSpacing(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public final void setSpanCount(int count) {
        this.spanCount = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // A span count below 1 is clamped and stored, which prevents the modulo and the divisions
        // below from dividing by zero.
        if(spanCount < 1)
            spanCount = 1;
        int column = position % spanCount;//Column position

        // With spacing 12 and spanCount 3, column 0 gets left 12 and right 4, column 1 gets 8 and
        // 8, and column 2 gets 4 and 12. Each inner gap is therefore 4+8 or 8+4, equal to 12.
        outRect.left = spacing - (column * spacing) / spanCount;
        outRect.right = ((column + 1) * spacing) / spanCount;

        outRect.bottom = bottomSpacing;

        // Apply edge spacing (on the left and right edge)
        if (edgeSpacing != 0) {
            // With a non-zero edgeSpacing, the first and last columns use it instead of the
            // computed outer offset; with one column, both sides use it.
            if (column == 0)
                outRect.left = edgeSpacing;
            if (column + 1 == spanCount)
                outRect.right = edgeSpacing;
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
