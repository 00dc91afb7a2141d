/*
 * Lets the owner learn when a list view goes from having item views to having none and back. Each
 * child added or removed while the view has a parent recounts the children and reports whether the
 * count is zero to a single optional listener. The view also gives itself a fixed resource id when
 * it is built, so a surrounding layout can find it by that id.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.tbcstory.app.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class BaseRecyclerView extends RecyclerView {

    /**
     * The only receiver of empty-state reports; while it is null, child changes are counted but
     * reported to no one.
     */
    @Nullable
    private BaseRecyclerView.OnEmptyStateListener onRecyclerViewChildChangeListener;

    /**
     * Every other constructor ends here, so every instance gets the fixed id before it is used.
     */
    public BaseRecyclerView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.assignRecyclerId();
    }

    @Nullable
    public final BaseRecyclerView.OnEmptyStateListener getOnRecyclerViewChildChangeListener() {
        return onRecyclerViewChildChangeListener;
    }

    public final void setOnRecyclerViewChildChangeListener(@Nullable OnEmptyStateListener listener) {
        this.onRecyclerViewChildChangeListener = listener;
    }

    // Replaces the arguments flagged in the mask with their default values.
    public BaseRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 drops the attribute set and bit 4 zeroes the style attribute; for example, mask 6
        // sets both bits and gives (context, null, 0).
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public BaseRecyclerView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attributes and only zeroes the style attribute.
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker)null);
    }

    public BaseRecyclerView(Context context) {
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    private final void assignRecyclerId() {
        // The surrounding container's view binding looks the list up by this id, and so does
        // replacing the list.
        this.setId(R.id.rvRecyclerView);
    }

    @Override
    public void onViewAdded(@Nullable View child) {
        super.onViewAdded(child);
        // Child changes made before the view is attached to a parent are not reported.
        if(this.getParent() != null) {
            this.dispatchEmptyState();
        }

    }

    @Override
    public void onViewRemoved(@Nullable View child) {
        super.onViewRemoved(child);
        if(this.getParent() != null) {
            this.dispatchEmptyState();
        }

    }

    /**
     * For example, removing the last item view leaves a child count of 0, so the listener gets
     * true; adding one view afterwards gives false.
     */
    public final void dispatchEmptyState() {
        boolean empty = this.getChildCount() == 0;
        OnEmptyStateListener listener = this.onRecyclerViewChildChangeListener;
        if(listener != null) {
            listener.onEmptyStateChanged(empty);
        }

    }

    public interface OnEmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }
}
