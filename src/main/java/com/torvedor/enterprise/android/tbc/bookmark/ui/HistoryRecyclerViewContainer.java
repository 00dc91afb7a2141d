/*
 * Recycler container for the history list. It only supplies its own layout resource, and all list,
 * empty-state and default behaviour comes from BaseRecyclerViewContainer.
 */
package com.torvedor.enterprise.android.tbc.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer;
import com.tbcstory.app.android.R;

public final class HistoryRecyclerViewContainer extends BaseRecyclerViewContainer {

    /**
     * The base container uses this resource for its layout, so the layout must contain the views
     * the base class expects.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.view_history_recycler_view_container;
    }

    public HistoryRecyclerViewContainer(Context context) {
        this(context, null, 0);
    }

    public HistoryRecyclerViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryRecyclerViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
