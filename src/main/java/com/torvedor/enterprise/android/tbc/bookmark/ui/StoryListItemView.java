/*
 * Relative-layout row for a story list that shows a cover, a book name, an author name and a
 * comment/view count widget. The constructor inflates view_story_list_item into the view itself
 * and caches the four children in public fields. Callers fill these fields directly or through the
 * getters, and the setters can replace the cached references.
 */
package com.torvedor.enterprise.android.tbc.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvedor.enterprise.android.tbc.comment.view.CommentViewCountView;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

public final class StoryListItemView extends RelativeLayout {

    /**
     * This method is final and is called during construction, so the layout of this row cannot be
     * swapped by a subclass.
     */
    public final int getLayoutRes() {
        return R.layout.view_story_list_item;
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

    public TBCTextView tvAuthorName;

    public final TBCTextView getTvAuthorName() {
        return this.tvAuthorName;
    }

    public final void setTvAuthorName(TBCTextView tvAuthorName) {
        this.tvAuthorName = tvAuthorName;
    }

    public CommentViewCountView vCommentViewCount;

    public final CommentViewCountView getVCommentViewCount() {
        return this.vCommentViewCount;
    }

    public final void setVCommentViewCount(CommentViewCountView vCommentViewCount) {
        this.vCommentViewCount = vCommentViewCount;
    }

    /**
     * Every constructor ends up here, so the children are bound before any caller can reach the
     * fields.
     */
    public StoryListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the inflated views become children of this RelativeLayout
        // rather than a separate tree.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        ivStoryCover = findViewById(R.id.ivStoryCover);
        tvBookName = findViewById(R.id.tvBookName);
        tvAuthorName = findViewById(R.id.tvAuthorName);
        // The view is typed as CommentViewCountView; a field whose id is absent from the layout
        // stays null.
        vCommentViewCount = findViewById(R.id.vCommentViewCount);
    }

    public StoryListItemView(Context context) {
        this(context, null, 0);
    }

    public StoryListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}
