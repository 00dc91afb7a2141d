/*
 * A self-dismissing banner that shows an error message and an optional image inside an inflated
 * child layout. The nested factory builds a banner in code, stores the message and, only when a
 * drawable is given, shows it in the image view. The parent class drives the child lifecycle:
 * createChildView inflates the layout, bindChildView caches the text and image views, and
 * onChildReady pushes the stored message into the text view. The message is kept in a field so it
 * can be applied again once the views exist.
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

public final class ErrorBannerView extends SelfDismissBanner {

    private TextView errorMessageView;
    private ImageView errorImageView;
    /**
     * Last message handed to setErrorMessage, kept so onChildReady can render it again after the
     * child views are bound.
     */
    private String errorMessage;

    public ErrorBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Let the factory reach the private setters.
    public static final void bindErrorImage(ErrorBannerView banner, Drawable drawable) {
        banner.showErrorImage(drawable);
    }

    public static final void bindErrorMessage(ErrorBannerView banner, String errorMessage) {
        banner.setErrorMessage(errorMessage);
    }

    /**
     * Fills in defaults by bit: with bit 2 set attrs becomes null, and with bit 4 set defStyleAttr
     * becomes 0. The factory passes 6, so both are replaced.
     */
    public ErrorBannerView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public static final ErrorBannerFactory FACTORY;

    private void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        showBanner();
    }

    @Override
    public View createChildView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        // With a non-null container as root, inflate attaches the layout to the container and
        // returns the container; a null inflater yields null.
        return inflater != null ? inflater.inflate(R.layout.view_general_error_banner, container)
                : null;
    }

    @Override
    public void bindChildView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        View findViewById = view.findViewById(R.id.tvErrorMessage);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.tvErrorMessage)");
        errorMessageView = (TextView) findViewById;
        findViewById = view.findViewById(R.id.ivErrorImage);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.ivErrorImage)");
        errorImageView = (ImageView) findViewById;
    }

    @Override
    public void onChildReady() {
        showBanner();
    }

    /**
     * Requires bindChildView to have run first: while errorMessageView is still null this throws
     * the uninitialized-property exception instead of setting the text.
     */
    private void showBanner() {
        TextView errorMessageView = this.errorMessageView;
        if (errorMessageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvErrorMessage");
        }
        errorMessageView.setText(errorMessage);
    }

    /**
     * Sets the drawable and then makes the image view visible; both steps throw the same way as
     * showBanner while the image view is unbound.
     */
    private void showErrorImage(Drawable drawable) {
        ImageView errorImageView = this.errorImageView;
        if (errorImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivErrorImage");
        }
        errorImageView.setImageDrawable(drawable);
        errorImageView = this.errorImageView;
        if (errorImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivErrorImage");
        }
        errorImageView.setVisibility(View.VISIBLE);
    }

    static {
        FACTORY = new ErrorBannerFactory(null);
    }

    public static final class ErrorBannerFactory {

        public final ErrorBannerView create(Context context,
                                            String errorMessage, Drawable drawable) {
            // context and errorMessage must be non-null; drawable may be null, and then the image
            // view is left untouched.
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(errorMessage, "errorMessage");
            ErrorBannerView banner = new ErrorBannerView(context, null, 0, 6, null);
            bindErrorMessage(banner, errorMessage);
            if (drawable != null) {
                bindErrorImage(banner, drawable);
            }
            return banner;
        }

        private ErrorBannerFactory() {}

        public ErrorBannerFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
