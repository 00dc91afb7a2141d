package com.torvedor.enterprise.android.tbc.comment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.models.chat.Position;
import com.torvedor.enterprise.android.tbc.models.comment.ICommentContract;

/**
 * One comment as a bubble: the writer's name over the text, on the side given by position. The
 * author's name is shown in bold. Subclasses add their own rows below.
 */
public class CommentTextBubbleView<T extends ICommentContract> extends LinearLayout {

    protected final Position position;
    protected final boolean isAuthor;
    protected final TextView nameView;
    protected final TextView contentView;

    public CommentTextBubbleView(Context context, AttributeSet attrs, int defStyleAttr,
                                 Position position, boolean isAuthor) {
        super(context, attrs, defStyleAttr);
        this.position = position;
        this.isAuthor = isAuthor;
        setOrientation(VERTICAL);
        setGravity(position == Position.RIGHT ? Gravity.END : Gravity.START);
        nameView = new TextView(context);
        nameView.setTypeface(null, isAuthor ? Typeface.BOLD : Typeface.NORMAL);
        contentView = new TextView(context);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the item's writer and text; a bubble colour that does not parse is left out. A null
     * item clears the bubble.
     */
    public void updateView(T item) {
        nameView.setText(item == null ? null : item.getUsername());
        contentView.setText(item == null ? null : item.getContent());
        String bubbleColor = item == null ? null : item.getBubbleColor();
        if (bubbleColor != null) {
            try {
                contentView.setBackgroundColor(Color.parseColor(bubbleColor));
            } catch (IllegalArgumentException e) {
                contentView.setBackground(null);
            }
        } else {
            contentView.setBackground(null);
        }
    }
}
