/*
 * ToolbarItemView with a canGo flag; setCanGo shows the icon fully opaque when true and at half
 * alpha when false.
 */
package com.torvedor.enterprise.android.tbc.toolbar.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Toolbar item view whose image is dimmed when it cannot go
 */

public final class GoButtonView extends ToolbarItemView {

    private boolean canGo;

    public GoButtonView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public final boolean getCanGo() {
        return canGo;
    }

    public final void setCanGo(boolean canGo) {
        // Only the image's alpha changes, not clickability. The flag starts false, but the image
        // is not dimmed until setCanGo runs.
        setImageAlpha(canGo ? 1.0f : 0.5f);
        this.canGo = canGo;
    }
}
