/*
 * Chat bubble cell that shows a sender name above a square image with a replay control. The
 * constructor inflates the layout into this view and caches its child views in final fields. It
 * then posts a task that sizes the image container to a square spanning the screen width minus the
 * padding on both sides. The image view doubles as the link target returned by getToUrlTargetView.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageBubbleCell extends RelativeLayout {
    private final LinearLayout llContainerView;
    private final TextView nameLabel;
    private final RelativeLayout rlImageContainer;
    private final ImageView imageView;
    private final ReplayView rvReplay;
    private final View toUrlTargetView;

    public final LinearLayout getLlcontainerView() {
        return this.llContainerView;
    }

    public final TextView getNameLabel() {
        return this.nameLabel;
    }

    public final RelativeLayout getRlImageContainer() {
        return this.rlImageContainer;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final ReplayView getRvReplay() {
        return this.rvReplay;
    }

    public final View getToUrlTargetView() {
        return this.toUrlTargetView;
    }

    // Default-argument constructor: mask bits 2 and 4 select the default attributeSet and defStyleAttr
    public ImageBubbleCell(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask 6 gives (context, null, 0). Mask 2 keeps defStyleAttr and drops only the attribute
        // set.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ImageBubbleCell(final Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // attachToRoot is true, so the inflated views become children of this cell and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(context).inflate(R.layout.view_chat_image_bubble_cell, this, true);
        View findViewById = findViewById(R.id.viewChatImageBubbleContainer);
        this.llContainerView = (LinearLayout) findViewById;
        findViewById = findViewById(R.id.tvChatImageBubbleName);
        this.nameLabel = (TextView) findViewById;
        findViewById = findViewById(R.id.rlImageContainer);
        this.rlImageContainer = (RelativeLayout) findViewById;
        findViewById = findViewById(R.id.rivStoryChatBubble);
        this.imageView = (ImageView) findViewById;
        findViewById = findViewById(R.id.rvReplay);
        this.rvReplay = (ReplayView) findViewById;
        // The link target is the image itself, not a separate overlay view.
        this.toUrlTargetView = this.imageView;
        // Make the image container a square spanning the screen width minus the side paddings
        this.rlImageContainer.post(new Runnable() {
            @Override
            public final void run() {
                // The context parameter is declared final so this deferred task can read its
                // resources after the constructor returns.
                int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.general_padding_15dp);
                // If ScreenUtils.getScreenWidth() returned 1080 and the 15dp padding resolved to 45px, size
                // would be 1080 - 2*45 = 990. The same value is used for width and height.
                int size = com.utils.android.screen.ScreenUtils.getScreenWidth() - dimensionPixelOffset * 2;
                // post runs this on the UI thread after the constructor finishes. The inflated
                // container already has layout params, which are edited in place and set back so
                // that a new layout pass is requested.
                ViewGroup.LayoutParams layoutParams = getRlImageContainer().getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                getRlImageContainer().setLayoutParams(layoutParams);
            }
        });
    }
}
