/*
 * Single-text search row. The constructor inflates its layout into itself, sets full-width,
 * content-height params and vertical orientation, then caches the name TextView for callers to
 * set.
 */
package com.torvedor.enterprise.android.tbc.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

public final class SearchItemView extends LinearLayout {
    public TextView tvName;

    private int getLayoutRes() {
        return R.layout.view_search_item;
    }

    public SearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // bindViews looks up tvName among children that exist only after inflateLayout has run.
        inflateLayout();
        bindViews();
    }

    public final TextView getTvName() {
        return tvName;
    }

    public final void setTvName(TextView tvName) {
        this.tvName = tvName;
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);

        // Set after inflation so the row fills its parent's width and is as tall as its content.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
    }

    private void bindViews() {
        tvName = (TextView) findViewById(R.id.tvName);
    }
}
