/*
 * A filter for the edge item decoration that accepts every position above 0. For non-negative
 * positions, it is the complement of the first-item filters.
 */
package com.torvedor.enterprise.android.tbc.episode.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration

class NonFirstItemFilter : EdgeItemDecoration.DecorationFilter {
    override fun shouldDecorate(position: Int, view: View?, parent: RecyclerView,
                                state: RecyclerView.State?): Boolean {
        return position > 0
    }
}
