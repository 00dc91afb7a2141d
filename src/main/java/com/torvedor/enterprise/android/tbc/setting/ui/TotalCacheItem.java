/*
 * Row showing the total cache size: the constructor inflates a layout into itself, sizes the row
 * to its parent's width and its content's height, and keeps tvTotalSize for callers to fill.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TotalCacheItem extends LinearLayout {
    public TextView tvTotalSize;

    public final TextView getTvTotalSize() {
        return this.tvTotalSize;
    }

    public final void setTvTotalSize(TextView tvTotalSize) {
        this.tvTotalSize = tvTotalSize;
    }

    private final int getLayoutRes() {
        return R.layout.view_setting_total_cache;
    }

    private final void initViews() {
        LayoutInflater.from(this.getContext()).inflate(this.getLayoutRes(), this, true);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        this.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        View view = this.findViewById(R.id.tvTotalSize);
        // The cast requires the layout's tvTotalSize id to be a TextView.
        this.tvTotalSize = (TextView)view;
    }

    public TotalCacheItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TotalCacheItem(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Default-argument constructor: mask bit 2 nulls attrs and bit 4 zeroes defStyleAttr, so
        // mask 6 yields (context, null, 0).
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
