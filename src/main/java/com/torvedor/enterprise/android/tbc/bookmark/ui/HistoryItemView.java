/*
 * Horizontal list row that shows a story cover, a book name, a status and an update tag. The
 * constructor inflates the layout named by getLayoutRes into this view and then caches the four
 * child views in public fields. Subclasses can swap in a different layout by overriding
 * getLayoutRes, provided that layout keeps the same view ids.
 */
package com.torvedor.enterprise.android.tbc.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

public class HistoryItemView extends LinearLayout {

    /**
     * This is called from the constructor, so an override runs before the subclass's own fields
     * are initialized. It must return a value that does not depend on those fields.
     */
    public int getLayoutRes() {
        return R.layout.view_history_item;
    }

    public ImageView ivStoryCover;

    public final ImageView getIvStoryCover() {
        return this.ivStoryCover;
    }

    public final void setIvStoryCover(ImageView ivStoryCover) {
        this.ivStoryCover = ivStoryCover;
    }

    public TBCTextView tvBookName;

    public final TBCTextView getTvBookName() {
        return this.tvBookName;
    }

    public final void setTvBookName(TBCTextView tvBookName) {
        this.tvBookName = tvBookName;
    }

    public TBCTextView tvStatus;

    public final TBCTextView getTvStatus() {
        return this.tvStatus;
    }

    public final void setTvStatus(TBCTextView tvStatus) {
        this.tvStatus = tvStatus;
    }

    public TextView tvUpdateTag;

    public final TextView getTvUpdateTag() {
        return this.tvUpdateTag;
    }

    public final void setTvUpdateTag(TextView tvUpdateTag) {
        this.tvUpdateTag = tvUpdateTag;
    }

    /**
     * The three-argument constructor is the one the others delegate to, so every construction path
     * inflates and binds the views.
     */
    public HistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Private, so a subclass's method of the same name does not override it; both run, the
     * parent's first.
     */
    private void initViews() {
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the layout's views are added as children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        // findViewById returns null for any id missing from the inflated layout, and the field
        // then stays null.
        ivStoryCover = findViewById(R.id.ivStoryCover);
        tvBookName = findViewById(R.id.tvBookName);
        tvStatus = findViewById(R.id.tvStatus);
        tvUpdateTag = findViewById(R.id.tvUpdateTag);
    }

    public HistoryItemView(Context context) {
        this(context, null, 0);
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}
