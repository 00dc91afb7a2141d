/*
 * Story cover item that inflates view_story_cover_item. Besides the base image and name views, it
 * binds an update marker and a comment view count view.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.comment.view.CommentViewCountView;
import com.tbcstory.app.android.R;

public final class StoryCoverItemView extends BookCoverItemView {

    @Override
    public int getLayoutRes() {
        return R.layout.view_story_cover_item;
    }

    private TextView vHasUpdate;

    private CommentViewCountView vCommentViewCount;



    /**
     * Called from the base constructor right after inflation. The two own fields have no
     * initializers, so the values stored here survive the subclass constructor. A vHasUpdate view
     * that is not a TextView throws ClassCastException, and any missing id leaves its field null.
     */
    @Override
    public void bindViews() {
        ImageView iv = this.findViewById(R.id.ivImage);
        this.setIvImage(iv);
        TextView tvBookName = this.findViewById(R.id.tvBookName);
        this.setTvBookName(tvBookName);
        TextView tvAuthorName = this.findViewById(R.id.tvAuthorName);
        this.setTvAuthorName(tvAuthorName);
        View tvHasUpdate = this.findViewById(R.id.vHasUpdate);
        this.vHasUpdate = (TextView) tvHasUpdate;
        CommentViewCountView vCommentViewCount = this.findViewById(R.id.vCommentViewCount);
        this.vCommentViewCount = (CommentViewCountView)vCommentViewCount;

    }

    public StoryCoverItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
