/*
 * Compound view that shows a category's image and name. The constructor inflates a layout into
 * this LinearLayout, then looks up the image and text children and exposes them through public
 * fields and accessors so callers can fill them.
 */
package com.torvedor.enterprise.android.tbc.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

public final class CategoryItemView extends LinearLayout {
    public ImageView ivImage;
    public TextView tvName;

    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must run before bindViews, or findViewById finds no children and both fields
        // stay null.
        inflateLayout();
        bindViews();
        setupListeners();
    }

    public final ImageView getIvImage() {
        return ivImage;
    }

    public final void setIvImage(ImageView ivImage) {
        this.ivImage = ivImage;
    }

    public final TextView getTvName() {
        return tvName;
    }

    public final void setTvName(TextView tvName) {
        this.tvName = tvName;
    }

    private void inflateLayout() {
        // attachToRoot is true, so the inflated children go directly under this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_category_item, this, true);
    }

    private void bindViews() {
        ivImage = (ImageView) findViewById(R.id.ivImage);
        tvName = (TextView) findViewById(R.id.tvName);
    }

    private void setupListeners() {
    }
}
