/*
 * Swipeable list row showing a cached book's cover, name, author and size, with an icon that
 * reveals a pull-out delete layer. initViews inflates the layout, looks up the child views and
 * wires the clear-cache icon to flip a Boolean held in a DeleteLayerDelegate. That delegate opens
 * or closes slSwipeContainer whenever the flag is assigned. The flag starts false and changes only
 * through updateDeleteLayer, which the icon's click listener calls.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class ClearCacheItem extends LinearLayout {
    /**
     * Property metadata handed to the delegate's getValue and setValue; its single entry, index 0,
     * describes mDeleteLayerIsShowing.
     */
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ClearCacheItem.class), "mDeleteLayerIsShowing",
            "getMDeleteLayerIsShowing()Z"))};

    /**
     * Holds the delete-layer flag; it is assigned in the constructor before initViews, so the
     * click listener and accessors always find it.
     */
    private final ReadWriteProperty mDeleteLayerDelegate;

    public ImageView ivStoryCover;
    public TextView tvBookName;
    public TextView tvAuthorName;
    public TextView tvConfirmClearCache;
    public TextView tvSize;
    public ImageView ivClearCache;
    public SwipeLayout slSwipeContainer;

    /**
     * Static bridge used by the click listener; it writes through the delegate, so the swipe
     * container opens or closes as a side effect.
     */
    public static final void updateDeleteLayer(ClearCacheItem item, boolean isShowing) {
        item.setMDeleteLayerIsShowing(isShowing);
    }

    public static final boolean isDeleteLayerShowing(ClearCacheItem item) {
        return item.getMDeleteLayerIsShowing();
    }

    public final ImageView getIvStoryCover() {
        return this.ivStoryCover;
    }

    public final void setIvStoryCover(ImageView ivStoryCover) {
        this.ivStoryCover = ivStoryCover;
    }

    public final TextView getTvBookName() {
        return this.tvBookName;
    }

    public final void setTvBookName(TextView tvBookName) {
        this.tvBookName = tvBookName;
    }

    public final TextView getTvAuthorName() {
        return this.tvAuthorName;
    }

    public final void setTvAuthorName(TextView tvAuthorName) {
        this.tvAuthorName = tvAuthorName;
    }

    public final TextView getTvConfirmClearCache() {
        return this.tvConfirmClearCache;
    }

    public final void setTvConfirmClearCache(TextView tvConfirmClearCache) {
        this.tvConfirmClearCache = tvConfirmClearCache;
    }

    public final TextView getTvSize() {
        return this.tvSize;
    }

    public final void setTvSize(TextView tvSize) {
        this.tvSize = tvSize;
    }

    public final ImageView getIvClearCache() {
        return this.ivClearCache;
    }

    public final void setIvClearCache(ImageView ivClearCache) {
        this.ivClearCache = ivClearCache;
    }

    public final SwipeLayout getSlSwipeContainer() {
        return this.slSwipeContainer;
    }

    public final void setSlSwipeContainer(SwipeLayout slSwipeContainer) {
        this.slSwipeContainer = slSwipeContainer;
    }

    private final int getLayoutRes() {
        return R.layout.view_setting_clear_cache_item;
    }

    private final void initViews() {
        LayoutInflater.from(this.getContext()).inflate(this.getLayoutRes(), this, true);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row fills its parent's width and
        // wraps its height.
        this.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // Each cast below requires the inflated layout to hold a view of that type under the id.
        View view = this.findViewById(R.id.ivStoryCover);
        this.ivStoryCover = (ImageView)view;
        view = this.findViewById(R.id.tvBookName);
        this.tvBookName = (TextView)view;
        view = this.findViewById(R.id.tvAuthorName);
        this.tvAuthorName = (TextView)view;
        view = this.findViewById(R.id.tvConfirmClearCache);
        this.tvConfirmClearCache = (TextView)view;
        view = this.findViewById(R.id.tvSize);
        this.tvSize = (TextView)view;
        view = this.findViewById(R.id.ivClearCache);
        this.ivClearCache = (ImageView)view;
        view = this.findViewById(R.id.slSwipeContainer);
        this.slSwipeContainer = (SwipeLayout)view;
        ImageView clearCache = this.ivClearCache;

        // Toggles the delete layer
        clearCache.setOnClickListener((OnClickListener)(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Reads the flag and writes its negation: from false, a click sets true and the
                // delegate opens the container; a second click sets false and closes it.
                ClearCacheItem.updateDeleteLayer(ClearCacheItem.this, !ClearCacheItem.isDeleteLayerShowing(ClearCacheItem.this));
            }
        }));
        SwipeLayout swipeContainer = this.slSwipeContainer;

        swipeContainer.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeContainer = this.slSwipeContainer;

        // Every callback of the attached listener is empty, so swipe gestures do not feed back
        // into the delete-layer flag.
        swipeContainer.addSwipeListener((SwipeLayout.SwipeListener)(new SwipeStateListener()));
    }

    /**
     * Unboxes the Boolean the delegate stores; the cast holds because only Boolean values are ever
     * written.
     */
    private final boolean getMDeleteLayerIsShowing() {
        return ((Boolean)this.mDeleteLayerDelegate.getValue(this, delegatedProperties[0])).booleanValue();
    }

    private final void setMDeleteLayerIsShowing(boolean isShowing) {
        this.mDeleteLayerDelegate.setValue(this, delegatedProperties[0], Boolean.valueOf(isShowing));
    }

    /**
     * Passing false as the stored value does not run afterChange, so the swipe container is not
     * touched before initViews has found it.
     */
    public ClearCacheItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Boolean initialValue = false;
        mDeleteLayerDelegate = new DeleteLayerDelegate(initialValue, initialValue, this);
        initViews();
    }

    public ClearCacheItem(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Kotlin default-argument constructor: bit 2 of mask replaces attrs with null and bit 4
        // replaces defStyleAttr with 0, so mask 6 gives (context, null, 0).
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
