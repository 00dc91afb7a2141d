package com.torvedor.enterprise.android.tbc.common.cache

import android.support.v7.widget.RecyclerView

/**
 * Passes a list's scroll events to a listener: every scroll goes to onScroll, and a scroll that
 * leaves the list unable to go further down also goes to onReachedBottom. Callers decide
 * themselves whether to load more.
 */
class RecyclerScrollHelper {

    interface OnScrollListener {
        fun onScroll() {}

        fun onReachedBottom() {}
    }

    fun attach(recyclerView: RecyclerView, listener: OnScrollListener) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                listener.onScroll()
                // 1 asks whether the list can still scroll down.
                if (!view.canScrollVertically(1)) {
                    listener.onReachedBottom()
                }
            }
        })
    }
}
