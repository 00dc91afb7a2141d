package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh that asks its listener whether a refresh may start at all. When it may not, the
 * pull ends at once.
 */
public class TBCSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {

        void onRefresh();

        boolean canRefresh();
    }

    public TBCSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public TBCSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        if (listener == null) {
            super.setOnRefreshListener(null);
            return;
        }
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener.canRefresh()) {
                    listener.onRefresh();
                } else {
                    refreshComplete();
                }
            }
        });
    }

    /**
     * Hides the refresh indicator once the refresh has finished.
     */
    public void refreshComplete() {
        setRefreshing(false);
    }
}
