/*
 * LinearLayout that shows one share option as a title and an icon. The constructor inflates
 * view_share_item and binds the container, the title and the image. setItem then fills the title
 * and image from the ShareItem's string and drawable resource ids.
 */
package com.torvedor.enterprise.android.tbc.toolbar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.models.toolbar.ShareItem;
import com.tbcstory.app.android.R;

/** This is view for a sharing item */
public final class ShareItemView extends LinearLayout {

    private LinearLayout llShareItemContainer;
    private TextView tvTitle;
    private ImageView ivImage;
    /**
     * The last item passed to setItem; it is read there for the image resource.
     */
    private ShareItem shareItem;

    public ShareItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        inflateLayout();
        bindViews();
    }

    private  void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_share_item, this, true);
    }

    private  void bindViews() {
        View view = findViewById(R.id.llShareItemContainer);
        llShareItemContainer = (LinearLayout) view;
        View view2 = findViewById(R.id.tvTitle);
        tvTitle = (TextView) view2;
        View view3 = findViewById(R.id.ivImage);
        ivImage = (ImageView) view3;
    }

    /**
     * item must be non-null, because both of its resource ids are read at once.
     */
    public final void setItem(ShareItem item) {
        shareItem = item;
        // getTextRes is a string resource id resolved through the context, not literal text.
        tvTitle.setText(getContext().getString(item.getTextRes()));
        ivImage.setImageResource(shareItem.getImageRes());
    }


}
