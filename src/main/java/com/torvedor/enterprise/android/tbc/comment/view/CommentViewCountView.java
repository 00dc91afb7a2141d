package com.torvedor.enterprise.android.tbc.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A story's read count and comment count side by side, each given as ready text.
 */
public class CommentViewCountView extends LinearLayout {

    private final TextView viewCountView;
    private final TextView commentCountView;

    public CommentViewCountView(Context context) {
        this(context, null);
    }

    public CommentViewCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        viewCountView = new TextView(context);
        commentCountView = new TextView(context);
        LayoutParams commentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        commentParams.leftMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        addView(viewCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(commentCountView, commentParams);
    }

    public void setViewCount(String viewCount) {
        viewCountView.setText(viewCount);
    }

    public void setCommentCount(String commentCount) {
        commentCountView.setText(commentCount);
    }
}
