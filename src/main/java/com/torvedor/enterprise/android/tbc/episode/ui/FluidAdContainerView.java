/*
 * A vertical container that inflates an ad layout, finds the PublisherAdView inside it and starts
 * loading an ad right away. Construction alone triggers the request, so every new instance issues
 * one load, using a default PublisherAdRequest with no added options.
 */
package com.torvedor.enterprise.android.tbc.episode.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FluidAdContainerView extends LinearLayout {
    /**
     * Assigned by findViews from the inflated layout; the getter throws if it is read before then.
     */
    public PublisherAdView fluidAdView;

    public final PublisherAdView getFluidAdView() {
        PublisherAdView publisherAdView = this.fluidAdView;
        if (publisherAdView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fluidAdView");
        }
        return publisherAdView;
    }

    public final void setFluidAdView(PublisherAdView publisherAdView) {
        Intrinsics.checkParameterIsNotNull(publisherAdView, "<set-?>");
        this.fluidAdView = publisherAdView;
    }

    // Default-argument constructor: mask bit 2 defaults the attribute set, bit 4 the style attribute.
    public FluidAdContainerView(Context context, AttributeSet attributeSet, int number, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : number);
    }

    public FluidAdContainerView(Context context, AttributeSet attributeSet, int number) {
        super(context, attributeSet, number);
        Intrinsics.checkParameterIsNotNull(context, "context");
        inflateLayout();
        findViews();
        // loadAd depends on findViews having set fluidAdView, which in turn depends on
        // inflateLayout, so this order must stay.
        loadAd();
    }

    private final int getLayoutRes() {
        return R.layout.layout_native_ads;
    }

    private final void inflateLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the ad layout's views are placed directly into this container.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), (ViewGroup) this, true);
    }

    private final void findViews() {
        View view = findViewById(R.id.fluidAdView);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "findViewById(R.id.fluidAdView)");
        this.fluidAdView = (PublisherAdView) view;
    }

    private final void loadAd() {
        PublisherAdView publisherAdView = this.fluidAdView;
        if (publisherAdView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("fluidAdView");
        }
        // A builder with nothing added produces a plain request, with no extra options, for the ad
        // view to load.
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        publisherAdView.loadAd(builder.build());
    }

}
