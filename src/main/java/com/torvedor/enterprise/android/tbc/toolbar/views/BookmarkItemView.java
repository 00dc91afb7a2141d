/*
 * ToolbarItemView that keeps a bookmarked flag and shows the matching icon: home_icon_bookmarked
 * when set and home_icon_bookmark when cleared.
 */
package com.torvedor.enterprise.android.tbc.toolbar.views;

import android.content.Context;
import android.util.AttributeSet;

import com.tbcstory.app.android.R;

/**
 * Toolbar item view showing the bookmark state
 */

public final class BookmarkItemView extends ToolbarItemView {

    /**
     * False until setBookmarked is first called; until then the icon is whatever the layout or
     * setItem put there.
     */
    private boolean bookmarked;

    public BookmarkItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public final boolean isBookmarked() {
        return bookmarked;
    }

    public final void setBookmarked(boolean isBookmarked) {
        setImageRes(isBookmarked ? R.drawable.home_icon_bookmarked : R.drawable.home_icon_bookmark);
        bookmarked = isBookmarked;
    }
}
