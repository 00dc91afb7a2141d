/*
 * One tappable story-ending action made of an icon and a title. The constructor inflates the item
 * layout and caches the row, icon and title views. setStoryEndingButton fills the title from the
 * button's text, loads its icon through the supplied Glide RequestManager, and attaches a click
 * handler to the row. At click time the handler passes the listener, the button type and the
 * action to ButtonClickHandler through NullSafeInvokers.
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

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonType;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StoryEndingButtonItem extends RelativeLayout {
    /**
     * Supplied by the caller and used only to load the icon into ivImage.
     */
    private final RequestManager glide;
    private OnButtonItemClickListener onButtonItemClickListener;
    private ImageView ivImage;
    private TextView tvTitle;
    private LinearLayout llActionButtonItem;

    /**
     * Receives the button type and the action string that the button resolves with the current
     * context.
     */
    public interface OnButtonItemClickListener {
        void onItemClick(StoryEndingButtonType storyEndingButtonType, String str);
    }

    public final ImageView getIvImage() {
        return this.ivImage;
    }

    public final void setIvImage(ImageView imageView) {
        this.ivImage = imageView;
    }

    public final TextView getTvTitle() {
        return this.tvTitle;
    }

    public final void setTvTitle(TextView textView) {
        this.tvTitle = textView;
    }

    public final OnButtonItemClickListener getOnButtonItemClickListener() {
        return this.onButtonItemClickListener;
    }

    public final void setOnButtonItemClickListener(OnButtonItemClickListener onButtonItemClickListener) {
        this.onButtonItemClickListener = onButtonItemClickListener;
    }

    private final int getLayoutRes() {
        return R.layout.view_story_ending_action_button_item_cell;
    }

    // Default-argument constructor: mask bits 4 and 8 select the default attributeSet and defStyleAttr
    public StoryEndingButtonItem(RequestManager glide, Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Glide takes the first parameter, so the default bits shift to 4 and 8.
        // StoryEndingButtonList passes mask 12, which gives (glide, context, null, 0).
        this(glide, context, (mask & 4) != 0 ? null : attributeSet, (mask & 8) != 0 ? 0 : defStyleAttr);
    }

    public StoryEndingButtonItem(RequestManager glide, Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.glide = glide;
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
        View findViewById = findViewById(R.id.llActionButtonItem);
        this.llActionButtonItem = (LinearLayout) findViewById;
        findViewById = findViewById(R.id.ivImage);
        this.ivImage = (ImageView) findViewById;
        findViewById = findViewById(R.id.tvTitle);
        this.tvTitle = (TextView) findViewById;
    }

    /**
     * Can be called again. Each call resets the title and icon and replaces the row's click
     * listener.
     */
    public final void setStoryEndingButton(final StoryEndingCTAMap.CommonStoryEndingCTAItem.StoryEndingButton storyEndingButton) {
        TextView textView = this.tvTitle;
        Context context = getContext();
        textView.setText(storyEndingButton.getText(context));
        // The icon reference comes from the button with the view's context and is handed to Glide
        // as a String load.
        DrawableTypeRequest<String> request = this.glide.load(storyEndingButton.getIcon(getContext()));
        if (request != null) {
            request.into(this.ivImage);
        }
        // Forwards the click to the listener only when one is set
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                NullSafeInvokers.Invoker companion = NullSafeInvokers.INSTANCE;
                // The listener is read when the click happens, not when setStoryEndingButton runs.
                // This lets setOnButtonItemClickListener be called afterwards, as
                // StoryEndingButtonList does.
                OnButtonItemClickListener listener = getOnButtonItemClickListener();
                StoryEndingButtonType buttonType = storyEndingButton.getButtonType();
                // The action is resolved again on every click using the current context.
                companion.invokeIfAllNotNull(listener, buttonType, storyEndingButton.getAction(getContext()), ButtonClickHandler.INSTANCE);
            }
        };
        // Only the inner row is clickable, not the whole RelativeLayout.
        this.llActionButtonItem.setOnClickListener(onClickListener);
    }
}
