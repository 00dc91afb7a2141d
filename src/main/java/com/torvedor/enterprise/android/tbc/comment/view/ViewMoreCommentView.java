package com.torvedor.enterprise.android.tbc.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.entity.PagingModel;
import com.torvedor.enterprise.android.tbc.models.chat.Position;

/**
 * The row that loads older replies, with the number of replies not shown yet when it is known.
 */
public class ViewMoreCommentView extends TextView {

    public interface OnViewMoreClickListener {
        void onViewMoreClick();
    }

    public ViewMoreCommentView(Context context, AttributeSet attrs, int defStyleAttr, Position position) {
        super(context, attrs, defStyleAttr);
        setGravity(position == Position.RIGHT ? Gravity.END : Gravity.START);
        setText(R.string.comment_view_more);
    }

    public void setPagingData(Integer remainCount, PagingModel pagingModel) {
        if (remainCount != null && remainCount > 0) {
            setText(getContext().getString(R.string.comment_view_more_replies, String.valueOf(remainCount)));
        } else {
            setText(R.string.comment_view_more);
        }
    }

    public void setViewMoreOnClickListener(final OnViewMoreClickListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewMoreClick();
            }
        });
    }
}
