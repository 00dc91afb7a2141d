/*
 * A RecyclerView that draws its fading edge only at the bottom, because it reports zero strength
 * for the top edge. The three constructors pass straight through to RecyclerView.
 */
package com.torvedor.enterprise.android.tbc.stickers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BottomFadingRecyclerView extends RecyclerView {
    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // No fading at the top edge, so only the bottom fades
    @Override
    protected float getTopFadingEdgeStrength() {
        // This only sets the strength; the vertical fading edge must still be enabled on the view
        // for the bottom fade to show.
        return 0.0f;
    }
}
