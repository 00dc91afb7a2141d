package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerView;

/**
 * The list of the paged screens, created in code and handed to a BaseRecyclerViewContainer. The
 * screens load the next page from their own scroll listeners.
 */
public class EndlessLoadMoreRecyclerView extends BaseRecyclerView {

    public EndlessLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public EndlessLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndlessLoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
