package com.torvedor.enterprise.android.tbc.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.torvedor.enterprise.android.tbc.models.comment.CommentItem;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAction;

/**
 * A posted comment with a reply button. With showSubComments, its first replies are listed under
 * it together with a button that opens all of them.
 */
public class CommentTextBubbleView2 extends CommentTextBubbleView<CommentItem> {

    public interface OnSubCommentClickListener {
        void onSubCommentClick(SubCommentAction subCommentAction);
    }

    private final boolean showSubComments;
    private final LinearLayout subCommentList;
    private final TextView viewRepliesView;
    private OnSubCommentClickListener onSubCommentClickListener;

    public CommentTextBubbleView2(Context context, AttributeSet attrs, int defStyleAttr,
                                  Position position, boolean isAuthor, boolean showSubComments) {
        super(context, attrs, defStyleAttr, position, isAuthor);
        this.showSubComments = showSubComments;
        subCommentList = new LinearLayout(context);
        subCommentList.setOrientation(VERTICAL);
        addView(subCommentList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView replyView = new TextView(context);
        replyView.setText(R.string.comment_reply);
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyClick(SubCommentAction.LeaveComment);
            }
        });
        addView(replyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        viewRepliesView = new TextView(context);
        viewRepliesView.setVisibility(GONE);
        viewRepliesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyClick(SubCommentAction.ViewMoreComment);
            }
        });
        addView(viewRepliesView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSubCommentClickListener(OnSubCommentClickListener listener) {
        this.onSubCommentClickListener = listener;
    }

    private void notifyClick(SubCommentAction action) {
        if (onSubCommentClickListener != null) {
            onSubCommentClickListener.onSubCommentClick(action);
        }
    }

    @Override
    public void updateView(CommentItem item) {
        super.updateView(item);
        subCommentList.removeAllViews();
        viewRepliesView.setVisibility(GONE);
        if (!showSubComments || item == null) {
            return;
        }
        if (item.getSubCommentList() != null) {
            for (CommentItem reply : item.getSubCommentList()) {
                TextView replyView = new TextView(getContext());
                replyView.setText(reply.getUsername() + ": " + reply.getContent());
                subCommentList.addView(replyView);
            }
        }
        Integer count = item.getSubCommentCount();
        if (count != null && count > 0) {
            viewRepliesView.setText(getContext().getString(R.string.comment_view_replies, String.valueOf(count)));
            viewRepliesView.setVisibility(VISIBLE);
        }
    }
}
