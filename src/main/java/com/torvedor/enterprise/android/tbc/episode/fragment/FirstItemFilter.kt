/*
 * Lets the edge item decoration apply only to the item at adapter position 0, ignoring the view,
 * parent and state passed in.
 */
package com.torvedor.enterprise.android.tbc.episode.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration

class FirstItemFilter : EdgeItemDecoration.DecorationFilter {
    override fun shouldDecorate(position: Int, view: View?, parent: RecyclerView,
                                state: RecyclerView.State?): Boolean {
        return position == 0
    }
}
