package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView;
import com.tbcstory.app.android.R;

/**
 * The view a list shows in place of its rows: an empty state (image and message) or an error with
 * retry. Subclasses may use a layout of their own that holds the same ids.
 */
public class CommonEmptyErrorContainer extends LinearLayout {

    public enum ViewState {
        NONE,
        EMPTY,
        ERROR,
        HAS_DATA
    }

    private View vSpaceTop;

    private View vSpaceBottom;

    private View llEmptyContainer;

    private ImageView ivEmptyImage;

    private TextView tvEmptyMessage;

    private GeneralErrorView vGeneralError;

    private ViewState viewState = ViewState.NONE;

    public CommonEmptyErrorContainer(Context context) {
        this(context, null, 0);
    }

    public CommonEmptyErrorContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmptyErrorContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutRes(), this);
        bindViews();
        applyViewState();
    }

    /**
     * Called from the constructor, before any field of a subclass is set.
     */
    public int getLayoutRes() {
        return R.layout.view_common_empty_error_container;
    }

    /**
     * Called from the constructor right after the layout is inflated.
     */
    public void bindViews() {
        vSpaceTop = findViewById(R.id.vSpaceTop);
        vSpaceBottom = findViewById(R.id.vSpaceBottom);
        llEmptyContainer = findViewById(R.id.llEmptyContainer);
        ivEmptyImage = findViewById(R.id.ivEmptyImage);
        tvEmptyMessage = findViewById(R.id.tvEmptyMessage);
        vGeneralError = findViewById(R.id.vGeneralError);
    }

    public final ViewState getViewState() {
        return viewState;
    }

    /**
     * EMPTY shows the empty state and ERROR the error; with data, or before any state, the whole
     * container is hidden.
     */
    public final void setViewState(ViewState viewState) {
        this.viewState = viewState;
        applyViewState();
    }

    private void applyViewState() {
        setVisibility(viewState == ViewState.EMPTY || viewState == ViewState.ERROR ? VISIBLE : GONE);
        llEmptyContainer.setVisibility(viewState == ViewState.EMPTY ? VISIBLE : GONE);
        vGeneralError.setVisibility(viewState == ViewState.ERROR ? VISIBLE : GONE);
    }

    public final void setEmptyMessage(String message) {
        tvEmptyMessage.setText(message);
    }

    public final void setEmptyImage(Drawable drawable) {
        ivEmptyImage.setImageDrawable(drawable);
        ivEmptyImage.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public final void setErrorMessage(String message) {
        vGeneralError.setErrorMessage(message);
    }

    public final void setErrorDrawable(Drawable drawable) {
        vGeneralError.setErrorDrawable(drawable);
    }

    public final void setOnGeneralErrorListener(GeneralErrorView.GeneralErrorListener listener) {
        vGeneralError.setOnGeneralErrorListener(listener);
    }

    /**
     * Weights of the free space above and below the content, which place it vertically.
     */
    public final void setSpaceWeights(int topWeight, int bottomWeight) {
        ((LayoutParams) vSpaceTop.getLayoutParams()).weight = topWeight;
        ((LayoutParams) vSpaceBottom.getLayoutParams()).weight = bottomWeight;
        requestLayout();
    }
}
