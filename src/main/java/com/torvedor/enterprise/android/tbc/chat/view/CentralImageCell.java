/*
 * Inflates a layout with a central image and a replay view into this RelativeLayout, looks up both
 * children once in the constructor and hands them out through getters; the same image view is also
 * returned as the view to use for URL taps.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 用来显示中间位置的图片
 */
public final class CentralImageCell extends RelativeLayout {

    private final ImageView imageView;

    private final ReplayView replayView;

    private final View urlTargetView;

    public CentralImageCell(final Context context, final AttributeSet attrs, final int defStyle, final int mask, final DefaultConstructorMarker marker) {

        // Bit 2 of mask drops attrs to null and bit 4 resets defStyle to 0, so mask 6 yields
        // this(context, null, 0) whatever values were passed.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);

    }

    public CentralImageCell(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        // Attaching the inflated layout to this view must happen before the findViewById calls
        // below, which search only this view's own subtree.
        LayoutInflater.from(context).inflate(R.layout.view_story_chat_central_image_cell, this, true);

        final View imageChild = this.findViewById(R.id.view_story_chat_central_image_iv);

        this.imageView = ((ImageView) imageChild);

        final View replayChild = this.findViewById(R.id.rvReplay);

        this.replayView = ((ReplayView) replayChild);

        this.urlTargetView = ((View) this.imageView);

    }

    public final ImageView getImageView() {

        return this.imageView;
    }

    public final ReplayView getRvReplay() {

        return this.replayView;
    }

    public final View getToUrlTargetView() {

        return this.urlTargetView;
    }

}
