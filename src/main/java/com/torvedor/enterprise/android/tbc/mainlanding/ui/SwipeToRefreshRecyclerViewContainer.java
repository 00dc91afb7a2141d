/*
 * Wraps the base recycler view container in a layout that holds a pull-to-refresh view, and hands
 * that view out through a lazily resolved getter. The three public constructors all lead into the
 * three-argument one. That one calls the base constructor and then sets up the deferred lookup.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SwipeToRefreshRecyclerViewContainer extends BaseRecyclerViewContainer {

    private final Lazy swipeRefreshLayout;

    @Override
    public int getLayoutRes() {
        return com.tbcstory.app.android.R.layout.view_swipe_to_refresh_recycler_view_container;
    }

    public SwipeToRefreshRecyclerViewContainer(Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public SwipeToRefreshRecyclerViewContainer(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and only defaults defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public SwipeToRefreshRecyclerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view is looked up by id on the first getSwipeRefreshLayout call, not here, and Lazy
        // keeps that first result, null included, for later calls.
        swipeRefreshLayout = LazyKt.lazy(new Function0<SwipeRefreshLayout>() {
            @Override
            public SwipeRefreshLayout invoke() {
                return (SwipeRefreshLayout) SwipeToRefreshRecyclerViewContainer.this.findViewById(com.tbcstory.app.android.R.id.vSwipeRefreshLayout);
            }
        });
    }

    // Applies default values for the arguments whose bit is set in mask
    public SwipeToRefreshRecyclerViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) swipeRefreshLayout.getValue();
    }
}
