/*
 * Base for cover item views holding an image, a book name and an author name. The constructor
 * inflates the layout named by getLayoutRes straight into this view, then calls bindViews so the
 * subclass can find the inflated children and store them through the setters. The getters return
 * null until that has happened.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base view for a book cover item; subclasses provide the layout and bind its views.
 */
public abstract class BookCoverItemView extends LinearLayout {

    public ImageView ivImage;

    public final ImageView getIvImage() {
        return this.ivImage;
    }

    public final void setIvImage(ImageView ivImage) {
        this.ivImage = ivImage;
    }

    public TextView tvBookName;

    public final TextView getTvBookName() {
        return this.tvBookName;
    }

    public final void setTvBookName(TextView tvBookName) {
        this.tvBookName = tvBookName;
    }

    public TextView tvAuthorName;

    public final TextView getTvAuthorName() {
        return this.tvAuthorName;
    }

    public final void setTvAuthorName(TextView tvAuthorName) {
        this.tvAuthorName = tvAuthorName;
    }

    public int getLayoutRes() {
        return 0;
    }

    public abstract void bindViews();

    /**
     * Runs from the base constructor, so bindViews executes before any subclass constructor body
     * or field initializer. A subclass field given an initializer would overwrite what bindViews
     * stored.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        inflater.inflate(this.getLayoutRes(), (ViewGroup)this, true);
        this.bindViews();
    }

    public BookCoverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initViews();
    }
}
