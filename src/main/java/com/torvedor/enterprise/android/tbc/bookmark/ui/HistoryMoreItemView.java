/*
 * Variant of the history row that inflates the bookmark item layout and additionally binds a more
 * button. It reuses the parent's inflation by overriding getLayoutRes, then finds ivMore once the
 * parent constructor has finished.
 */
package com.torvedor.enterprise.android.tbc.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tbcstory.app.android.R;

public final class HistoryMoreItemView extends HistoryItemView {

    @Override
    public int getLayoutRes() {
        return R.layout.view_bookmark_item;
    }

    public HistoryMoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super has inflated view_bookmark_item, so the lookup of ivMore can succeed.
        initViews();
    }

    public ImageView ivMore;

    public final ImageView getIvMore() {
        return ivMore;
    }

    public final void setIvMore(ImageView ivMore) {
        this.ivMore = ivMore;
    }

    private void initViews() {
        ivMore = findViewById(R.id.ivMore);
    }

    public HistoryMoreItemView(Context context) {
        this(context, null, 0);
    }

    public HistoryMoreItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}
