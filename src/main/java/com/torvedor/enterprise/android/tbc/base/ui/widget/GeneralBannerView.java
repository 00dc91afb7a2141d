/*
 * A self-dismissing banner that displays a text message and, optionally, an image from an inflated
 * child layout. The nested factory constructs a banner in code, stores the message and shows the
 * image only when a drawable is supplied. The parent class calls createChildView to inflate the
 * layout, bindChildView to cache the text and image views, and onChildReady, which renders the
 * stored message. Keeping the message in a field lets it be shown again whenever the child becomes
 * ready.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GeneralBannerView extends SelfDismissBanner {

    private TextView messageView;
    private ImageView imageView;
    /**
     * Holds the text from setMessage so onChildReady can render it once the views are bound.
     */
    private String message;

    public GeneralBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Let the factory reach the private setters.
    public static final void bindImage(GeneralBannerView banner, Drawable drawable) {
        banner.showImage(drawable);
    }

    public static final void bindMessage(GeneralBannerView banner, String message) {
        banner.setMessage(message);
    }

    /**
     * Bit 2 of mask replaces attrs with null and bit 4 replaces defStyleAttr with 0; the factory's
     * 6 sets both.
     */
    public GeneralBannerView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public static final GeneralBannerFactory FACTORY;

    private void setMessage(String message) {
        this.message = message;
        showBanner();
    }

    @Override
    public View createChildView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        // With a non-null container as root, inflate attaches the layout to it and returns the
        // container; without an inflater the result is null.
        return inflater != null ? inflater.inflate(R.layout.view_general_banner, container) : null;
    }

    @Override
    public void bindChildView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        View findViewById = view.findViewById(R.id.tvMessage);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.tvMessage)");
        messageView = (TextView) findViewById;
        findViewById = view.findViewById(R.id.ivImage);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.ivImage)");
        imageView = (ImageView) findViewById;
    }

    @Override
    public void onChildReady() {
        showBanner();
    }

    /**
     * Throws the uninitialized-property exception if called before bindChildView has cached
     * messageView, so setMessage depends on the views being bound.
     */
    private void showBanner() {
        TextView messageView = this.messageView;
        if (messageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvMessage");
        }
        messageView.setText(message);
    }

    /**
     * Sets the drawable, then forces the image view visible; each step throws like showBanner
     * while imageView is unbound.
     */
    private void showImage(Drawable drawable) {
        ImageView imageView = this.imageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivImage");
        }
        imageView.setImageDrawable(drawable);
        imageView = this.imageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivImage");
        }
        imageView.setVisibility(View.VISIBLE);
    }

    static {
        FACTORY = new GeneralBannerFactory(null);
    }

    public static final class GeneralBannerFactory {

        public final GeneralBannerView create(Context context, String msg, Drawable drawable) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            GeneralBannerView banner = new GeneralBannerView(context, null, 0, 6, null);
            bindMessage(banner, msg);
            if (drawable != null) {
                bindImage(banner, drawable);
            }
            return banner;
        }
        /**
         * Bit 4 of mask drops the drawable, so the banner gets a message only and showImage is
         * never called.
         */
        public static GeneralBannerView create$default(GeneralBannerFactory generalBannerFactory, Context context, String msg, Drawable drawable, int mask, Object marker) {
            return generalBannerFactory.create(context, msg, (mask & 4) != 0 ? (Drawable) null : drawable);
        }

        private GeneralBannerFactory() {}

        public GeneralBannerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
