/*
 * Chat bubble that shows an image with a sender name, a replay control and a tick icon, inflated
 * from a layout resource. The constructor inflates the layout chosen by getLayoutRes. It then
 * looks up each child by id once and keeps it in a final field that callers read through getters.
 * Subclasses can supply another layout by overriding getLayoutRes, as long as it contains the same
 * ids.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ImageBubbleView extends RelativeLayout {

    private final TextView nameLabel;
    private final RoundedImageView imageView;
    private final RelativeLayout rlImageContainer;
    private final LinearLayout containerView;
    private final ReplayView rvReplay;
    private final ImageView vTickImage;
    private final View toUrlTargetView;

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public ImageBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
                           DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ImageBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutRes is overridable and is called here, before any subclass field is
        // initialised, so an override must return a constant and not read its own fields.
        LayoutInflater.from(context).inflate(this.getLayoutRes(), this, true);
        // Each lookup is cast to a fixed type. A layout missing an id leaves that field null, and
        // a view of another type fails with ClassCastException.
        View view = this.findViewById(R.id.view_story_chat_bubble_image_name_tv);
        this.nameLabel = (TextView) view;
        view = this.findViewById(R.id.view_story_chat_bubble_image_iv);
        this.imageView = (RoundedImageView) view;
        view = this.findViewById(R.id.rlImageContainer);
        this.rlImageContainer = (RelativeLayout) view;
        view = this.findViewById(R.id.view_story_chat_bubble_image_container);
        this.containerView = (LinearLayout) view;
        view = this.findViewById(R.id.rvReplay);
        this.rvReplay = (ReplayView) view;
        view = this.findViewById(R.id.vTickImage);
        this.vTickImage = (ImageView) view;
        // The URL target is the same object as imageView, not a separate view.
        this.toUrlTargetView = (View) this.imageView;
    }

    public final TextView getNameLabel() {
        return this.nameLabel;
    }

    public final RoundedImageView getImageView() {
        return this.imageView;
    }

    public final RelativeLayout getRlImageContainer() {
        return this.rlImageContainer;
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

    public int getLayoutRes() {
        return R.layout.view_story_chat_bubble_image_cell;
    }
}
