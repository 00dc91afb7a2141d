package com.torvedor.enterprise.android.tbc.common.cache;

import android.support.v7.widget.RecyclerView;

/**
 * Tells a listener of every scroll of a list, and once more when the list can no longer scroll
 * down (its bottom is reached).
 */
public final class RecyclerScrollHelper {

    public interface OnScrollListener {
        default void onScroll() {
        }

        default void onReachedBottom() {
        }
    }

    public void attach(RecyclerView recyclerView, final OnScrollListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                listener.onScroll();
                if (dy > 0 && !view.canScrollVertically(1)) {
                    listener.onReachedBottom();
                }
            }
        });
    }
}
