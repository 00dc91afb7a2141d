package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the banners shown over an activity. A new banner replaces the ones still shown, and each
 * banner removes itself when it is dismissed.
 */
public class BannerViewContainer extends FrameLayout {

    public BannerViewContainer(Context context) {
        this(context, null);
    }

    public BannerViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addBannerView(SelfDismissBanner bannerView) {
        removeAllViews();
        addView((View) bannerView);
    }
}
