package com.torvedor.enterprise.android.tbc.common.utils.ui

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Adds space after the items of a list, each space given with the condition that says which
 * items get it. For a vertical list the space goes below the item, for a horizontal one to its
 * right.
 */
class SpaceItemDecoration(init: Builder.() -> Unit) : RecyclerView.ItemDecoration() {

    private val spaces: List<Pair<Int, SpaceCondition>> = Builder().apply(init).spaces

    interface SpaceCondition {
        fun shouldAddSpace(position: Int, view: View, parent: RecyclerView, state: RecyclerView.State): Boolean
    }

    class Builder {
        internal val spaces = mutableListOf<Pair<Int, SpaceCondition>>()

        fun addSpace(space: Int, condition: SpaceCondition) {
            spaces.add(space to condition)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val space = spaces.filter { it.second.shouldAddSpace(position, view, parent, state) }.sumOf { it.first }
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL
        if (horizontal) outRect.right += space else outRect.bottom += space
    }
}
