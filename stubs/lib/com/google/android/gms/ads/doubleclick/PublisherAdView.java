// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView (Google Mobile Ads, not
// served here): an ad view that never gets an ad, so it shows nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class PublisherAdView extends ViewGroup {

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublisherAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
