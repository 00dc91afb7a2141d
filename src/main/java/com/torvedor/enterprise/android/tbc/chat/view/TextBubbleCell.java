/*
 * Chat bubble cell that shows a sender name and a link-aware message text with a replay control.
 * The constructor inflates the bubble layout into this view and caches the containers, name view,
 * content view and replay view in final fields. The content text view also serves as the target
 * returned by getToUrlTargetView.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TextBubbleCell extends RelativeLayout {
    private final LinearLayout llChatBubbleContainer;
    private final LinearLayout llContainerView;
    private final TextView nameTextView;
    private final AutoLinkTextView contentTextView;
    private final ReplayView rvReplay;
    private final View toUrlTargetView;

    public final LinearLayout getLlChatBubbleContainer() {
        return this.llChatBubbleContainer;
    }

    public final LinearLayout getLlContainerView() {
        return this.llContainerView;
    }

    public final TextView getNameTextView() {
        return this.nameTextView;
    }

    public final AutoLinkTextView getContentTextView() {
        return this.contentTextView;
    }

    public final ReplayView getRvReplay() {
        return this.rvReplay;
    }

    public final View getToUrlTargetView() {
        return this.toUrlTargetView;
    }

    // Default-argument constructor: mask bits 2 and 4 select the default attributeSet and defStyleAttr
    public TextBubbleCell(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask 6 gives (context, null, 0). Mask 0 keeps both passed values.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public TextBubbleCell(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // attachToRoot is true, so the following lookups resolve inside this cell's own hierarchy.
        LayoutInflater.from(context).inflate(R.layout.view_chat_bubble_cell, this, true);
        View findViewById = findViewById(R.id.view_chat_bubble_cell_container);
        this.llContainerView = (LinearLayout) findViewById;
        findViewById = findViewById(R.id.llBubbleContainer);
        this.llChatBubbleContainer = (LinearLayout) findViewById;
        findViewById = findViewById(R.id.view_chat_bubble_cell_text_name);
        this.nameTextView = (TextView) findViewById;
        findViewById = findViewById(R.id.view_chat_bubble_cell_text_view);
        // The cast requires the layout to declare this id as an AutoLinkTextView. Otherwise
        // construction fails with ClassCastException.
        this.contentTextView = (AutoLinkTextView) findViewById;
        findViewById = findViewById(R.id.rvReplay);
        this.rvReplay = (ReplayView) findViewById;
        // Links are aimed at the message text, the same view that getContentTextView returns.
        this.toUrlTargetView = this.contentTextView;
    }
}
