/*
 * LinearLayout for one item in the others list. The constructor inflates view_others_list_item
 * into itself, then finds the container, the image and three text views by id. It keeps them in
 * public fields that also have getters and setters. Inflation must come before binding, because
 * findViewById only sees the children the inflated layout attached.
 */
package com.torvedor.enterprise.android.tbc.toolbar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

/** This is the view for an Others List item */

public final class OthersListItemView extends LinearLayout {
    /**
     * A setter only changes which view this object refers to; the inflated child stays in the
     * layout.
     */
    public LinearLayout llToolbarItemContainer;
    public ImageView ivImage;
    public TextView tvBookName;
    public TextView tvEpisodeName;
    public TextView tvReadAlready;

    public OthersListItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // This order matters, since bindViews finds nothing until the layout has been inflated.
        inflateLayout();
        bindViews();
    }

    public final LinearLayout getLlToolbarItemContainer() {
        return llToolbarItemContainer;
    }

    public final void setLlToolbarItemContainer(LinearLayout llToolbarItemContainer) {
        this.llToolbarItemContainer = llToolbarItemContainer;
    }

    public final ImageView getIvImage() {
        return ivImage;
    }

    public final void setIvImage(ImageView ivImage) {
        this.ivImage = ivImage;
    }

    public final TextView getTvBookName() {
        return tvBookName;
    }

    public final void setTvBookName(TextView tvBookName) {
        this.tvBookName = tvBookName;
    }

    public final TextView getTvEpisodeName() {
        return tvEpisodeName;
    }

    public final void setTvEpisodeName(TextView tvEpisodeName) {
        this.tvEpisodeName = tvEpisodeName;
    }

    public final TextView getTvReadAlready() {
        return tvReadAlready;
    }

    public final void setTvReadAlready(TextView tvReadAlready) {
        this.tvReadAlready = tvReadAlready;
    }

    /**
     * The only place that names this item's layout resource.
     */
    private  int getLayoutRes() {
        return R.layout.view_others_list_item;
    }

    private void inflateLayout() {
        // Passing true attaches the layout's views as children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
    }

    private void bindViews() {
        // The casts assume the layout gives these ids these view types, and an id that is not
        // found leaves its field null.
        View view = findViewById(R.id.llToolbarItemContainer);
        llToolbarItemContainer = (LinearLayout) view;
        View view2 = findViewById(R.id.ivImage);
        ivImage = (ImageView) view2;
        View view3 = findViewById(R.id.tvBookName);
        tvBookName = (TextView) view3;
        View view4 = findViewById(R.id.tvEpisodeName);
        tvEpisodeName = (TextView) view4;
        View view5 = findViewById(R.id.tvReadAlready);
        tvReadAlready = (TextView) view5;
    }
}
