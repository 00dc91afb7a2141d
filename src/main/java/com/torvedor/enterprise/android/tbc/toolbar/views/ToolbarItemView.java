/*
 * Base LinearLayout for a toolbar icon, extended by BookmarkItemView and GoButtonView. It inflates
 * view_toolbar_item, binds its one image view and exposes setters for the image resource and
 * alpha. setClickable also tints the icon: it clears the filter when clickable and applies black
 * run through ColorHelper.applyAlpha with 0.6 when not. The item tag is read lazily from the
 * ToolbarItem, so setItem must run before the first getItemTag, and that first value stays cached.
 */
package com.torvedor.enterprise.android.tbc.toolbar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.common.cache.ColorHelper;
import com.torvedor.enterprise.android.tbc.models.toolbar.ToolbarItem;
import com.tbcstory.app.android.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** The view for general type of toolbar items */

public class ToolbarItemView extends LinearLayout {
    /**
     * The item set by setItem and read by ItemTagProvider when the tag is first requested.
     */
    private ToolbarItem item;
    private ImageView ivImage;
    /**
     * Built in the constructor but evaluated on the first getValue; a later setItem does not
     * change a tag already computed.
     */
    private final Lazy itemTagLazy;

    public ToolbarItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        inflateLayout();
        bindViews();
        // The lazy holder keeps ItemTagProvider, which reads the item field only when the tag is
        // first needed.
        itemTagLazy = LazyKt.lazy((Function0) new ItemTagProvider());
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_toolbar_item, this, true);
    }

    private void bindViews() {
        View view = findViewById(R.id.ivImage);
        ivImage = (ImageView) view;
    }

    public final String getItemTag() {
        Lazy lazy = itemTagLazy;
        return (String) lazy.getValue();
    }



    public final void setItem(ToolbarItem item) {
        this.item = item;
        // A null item throws here when its image resource is read.
        setImageRes(this.item.getImageRes());
    }

    public final void setImageRes(int imageRes) {
        ivImage.setImageResource(imageRes);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Keeps the tint in step with the clickable state whenever it is set.
        applyColorFilter(clickable);
    }

    private void applyColorFilter(boolean clickable) {
        // Colour 0 is fully transparent, so the filter leaves the image's visible colours
        // unchanged.
        if (clickable)
            ivImage.setColorFilter(0);
        else {
            int imageColor = ColorHelper.INSTANCE.applyAlpha(Color.BLACK, 0.6f);
            ivImage.setColorFilter(imageColor);
        }
    }

    public final void setImageAlpha(float alpha) {
        // The alpha is applied to the image view only, so the container itself is not faded.
        ivImage.setAlpha(alpha);
    }

    final class ItemTagProvider extends Lambda implements Function0 {
        ItemTagProvider() {
            super(0);
        }

        public final String computeItemTag() {
            // Throws NullPointerException if getItemTag is called before setItem has set the item.
            return item.getItemTag();
        }

        public Object invoke() {
            return computeItemTag();
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
