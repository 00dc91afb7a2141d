/*
 * Story-ending chat bubble with a name label and a content text. The constructor inflates the
 * bubble layout into this view and caches the two text views and the two containers. The private
 * setTextViewWidthWithRatio defers a TextWidthRunnable, which caps a text view's width relative to
 * the screen.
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

public final class StoryEndingTextCell extends RelativeLayout {
    public static final Companion Companion = new Companion();
    private final TextView tvName;
    private final TextView tvContent;
    private final LinearLayout llContainer;
    private final LinearLayout llBubbleContainer;

    public static final class Companion {
        private Companion() {
        }
    }

    public final TextView getTvName() {
        return this.tvName;
    }

    public final TextView getTvContent() {
        return this.tvContent;
    }

    public final LinearLayout getLlContainer() {
        return this.llContainer;
    }

    public final LinearLayout getLlBubbleContainer() {
        return this.llBubbleContainer;
    }

    private final int getLayoutRes() {
        return R.layout.view_story_ending_bubble_text_cell;
    }

    // Default-argument constructor: mask bits 2 and 4 select the default attributeSet and defStyleAttr
    public StoryEndingTextCell(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask 6 gives (context, null, 0). Mask 4 keeps attributeSet and sets defStyleAttr to 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public StoryEndingTextCell(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // attachToRoot is true, so the lookups below find views inside this cell.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        View findViewById = findViewById(R.id.tvName);
        this.tvName = (TextView) findViewById;
        findViewById = findViewById(R.id.tvContent);
        this.tvContent = (TextView) findViewById;
        findViewById = findViewById(R.id.llContainer);
        this.llContainer = (LinearLayout) findViewById;
        findViewById = findViewById(R.id.llBubbleContainer);
        this.llBubbleContainer = (LinearLayout) findViewById;
    }

    private final void setTextViewWidthWithRatio(TextView textView) {
        // The cap is posted so it runs on the UI thread after the current work. TextWidthRunnable
        // then sets the max width to 80% of the screen width.
        textView.post(new TextWidthRunnable(textView));
    }
}
