/*
 * Builds the error state for the episode list as a vertical LinearLayout. The constructor inflates
 * an item layout into this view, looks up the container and the GeneralErrorView inside it, paints
 * the container black and centers the content. The message and listener setters pass their values
 * on to that inner GeneralErrorView, so they need the binding step, which the constructor always
 * runs first.
 */
package com.torvedor.enterprise.android.tbc.episode.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Episode list error view
 */
public final class ErrorView extends LinearLayout {

    /**
     * Set by bindViews from the inflated layout; applyStyle and both forwarding setters
     * dereference it, so it is null only if the layout lacks the id.
     */
    public ViewGroup flGeneralErrorContainer;
    public GeneralErrorView vGeneralError;

    private GeneralErrorView.GeneralErrorListener onGeneralErrorListener;
    private String errorMessage;

    /**
     * Bit 2 of defaultsMask replaces attrs with null and bit 4 replaces defStyleAttr with 0, so a
     * mask of 6 calls the main constructor with (context, null, 0); other bits have no effect.
     */
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The order matters: bindViews can only find children after inflation, and applyStyle
        // needs the container that bindViews assigns.
        inflateLayout();
        bindViews();
        applyStyle();
    }

    public final ViewGroup getFlGeneralErrorContainer() {
        return flGeneralErrorContainer;
    }

    public final void setFlGeneralErrorContainer(ViewGroup container) {
        this.flGeneralErrorContainer = container;
    }

    public final GeneralErrorView getVGeneralError() {
        return vGeneralError;
    }

    public final void setVGeneralError(GeneralErrorView errorView) {
        this.vGeneralError = errorView;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String message) {
        // Uses null-aware equality, so only a changed value is stored and pushed to vGeneralError;
        // setting the same message again does nothing, and null is a valid value.
        if (!Intrinsics.areEqual(this.errorMessage, message)) {
            this.errorMessage = message;
            vGeneralError.setErrorMessage(message);
        }
    }

    public final GeneralErrorView.GeneralErrorListener getOnGeneralErrorListener() {
        return onGeneralErrorListener;
    }

    public final void setOnGeneralErrorListener(GeneralErrorView.GeneralErrorListener listener) {
        // Same change check as setErrorMessage: the inner view is told about a listener only when
        // it differs from the stored one.
        if (!Intrinsics.areEqual(this.onGeneralErrorListener, listener)) {
            this.onGeneralErrorListener = listener;
            vGeneralError.setOnGeneralErrorListener(listener);
        }
    }

    private int getLayoutRes() {
        return R.layout.view_story_episode_list_error_item;
    }

    private void inflateLayout() {
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's views directly under it,
        // which is what lets findViewById in bindViews find them.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
    }

    private void bindViews() {
        View flGeneralErrorContainer = findViewById(R.id.flGeneralErrorContainer);
        // A view of another type throws ClassCastException here, while a missing id leaves the
        // field null.
        this.flGeneralErrorContainer = (ViewGroup)flGeneralErrorContainer;
        View vGeneralError = findViewById(R.id.vGeneralError);
        this.vGeneralError = (GeneralErrorView)vGeneralError;
    }

    private void applyStyle() {
        flGeneralErrorContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
        setGravity(Gravity.CENTER);
    }

}
