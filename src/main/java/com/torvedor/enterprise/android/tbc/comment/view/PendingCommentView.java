package com.torvedor.enterprise.android.tbc.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.torvedor.enterprise.android.tbc.models.comment.PendingCommentItem;

/**
 * A comment the reader wrote that the server has not taken yet: it says while it is being sent,
 * and that it failed when it did.
 */
public class PendingCommentView extends CommentTextBubbleView<PendingCommentItem> {

    private final TextView stateView;

    public PendingCommentView(Context context, AttributeSet attrs, int defStyleAttr,
                              Position position, boolean isAuthor) {
        super(context, attrs, defStyleAttr, position, isAuthor);
        stateView = new TextView(context);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void updateView(PendingCommentItem item) {
        super.updateView(item);
        if (item != null && item.isShowError()) {
            stateView.setText(R.string.comment_pending_failed);
        } else if (item != null && item.isSending()) {
            stateView.setText(R.string.comment_pending_sending);
        } else {
            stateView.setText(null);
        }
    }
}
