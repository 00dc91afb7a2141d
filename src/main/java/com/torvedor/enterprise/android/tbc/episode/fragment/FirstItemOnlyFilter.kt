/*
 * A filter for the edge item decoration that accepts only position 0. Its check is the same as
 * FirstItemFilter's, and view, parent and state go unused.
 */
package com.torvedor.enterprise.android.tbc.episode.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration

class FirstItemOnlyFilter : EdgeItemDecoration.DecorationFilter {
    override fun shouldDecorate(position: Int, view: View?, parent: RecyclerView,
                                state: RecyclerView.State?): Boolean {
        return position == 0
    }
}
