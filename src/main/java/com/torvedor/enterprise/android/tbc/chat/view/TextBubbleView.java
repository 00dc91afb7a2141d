/*
 * Text bubble for chat messages. It inflates a fixed layout and keeps the bubble container, sender
 * name, auto-linking content text, outer container, replay control and tick icon in final fields.
 * The tick image is found, but its visibility is left as the layout sets it, and a subclass can
 * make it visible. The content text view is also exposed as toUrlTargetView. A private helper can
 * cap a text view's width at 80 percent of the screen once the view's queued work runs.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class TextBubbleView extends RelativeLayout {

    private final LinearLayout llBubbleContainer;

    private final TextView nameTextView;

    private final AutoLinkTextView contentTextView;

    private final LinearLayout containerView;

    private final ReplayView rvReplay;
    
    private final ImageView vTickImage;

    private final View toUrlTargetView;

    /**
     * Private, so unlike in ImageBubbleView, subclasses cannot replace the layout.
     */
    private final int getLayoutRes() {
        return R.layout.view_story_chat_bubble_cell;
    }

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public TextBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
                          DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public TextBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children can only be looked up after this inflation attaches them to this view.
        LayoutInflater.from(context).inflate(this.getLayoutRes(), this, true);
        View view = findViewById(R.id.llBubbleContainer);
        this.llBubbleContainer = (LinearLayout) view;
        view = findViewById(R.id.view_story_chat_bubble_cell_text_name);
        this.nameTextView = (TextView) view;
        view = findViewById(R.id.view_story_chat_bubble_cell_text_view);
        this.contentTextView = (AutoLinkTextView) view;
        view = findViewById(R.id.view_story_chat_bubble_cell_container);
        this.containerView = (LinearLayout) view;
        view = this.findViewById(R.id.rvReplay);
        this.rvReplay = (ReplayView) view;
        view = this.findViewById(R.id.vTickImage);
        this.vTickImage = (ImageView) view;
        // Same object as contentTextView.
        this.toUrlTargetView = (View) this.contentTextView;
    }

    public final LinearLayout getLlBubbleContainer() {
        return this.llBubbleContainer;
    }

    public final TextView getNameTextView() {
        return this.nameTextView;
    }

    public final AutoLinkTextView getContentTextView() {
        return this.contentTextView;
    }

    public final LinearLayout getContainerView() {
        return this.containerView;
    }

    public final ReplayView getRvReplay() {
        return this.rvReplay;
    }

    public final ImageView getVTickImage() {
        return this.vTickImage;
    }

    public final View getToUrlTargetView() {
        return this.toUrlTargetView;
    }

    private final void setTextViewWidthWithRatio(TextView view) {
        // Posting defers the width change until the view's message queue runs it, rather than
        // applying it during this call.
        view.post(new SetMaxWidthRunnable(view));
    }

    /**
     * Holds no state or members; its single instance lives in the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

    }

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
}
