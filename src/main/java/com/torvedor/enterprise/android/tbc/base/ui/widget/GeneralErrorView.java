/*
 * Builds the error panel from the view_general_error layout and routes its two action views to one
 * listener. setError is the main entry point: it resolves the message and icon, sets which actions
 * are visible and installs the listener. The smaller setters each change one part of the panel.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.tbcstory.app.android.R;

/**
 * Full-area error: an icon, a message and the retry and cancel actions.
 */
public class GeneralErrorView extends LinearLayout {

    /**
     * Receives the action chosen in the error view.
     */
    public interface GeneralErrorListener {

        /**
         * Called on a tap of the retry view, when a listener is set.
         */
        void onRetry();

        /**
         * Called on a tap of the cancel view, when a listener is set.
         */
        void onCancel();
    }

    private ImageView ivErrorImage;

    private TextView tvErrorMessage;

    private View tvErrorRetry;

    private View tvErrorCancel;

    /**
     * Shared by both click handlers; while it is null, taps on either action do nothing.
     */
    private GeneralErrorListener onGeneralErrorListener;

    public GeneralErrorView(Context context) {
        this(context, null);
    }

    public GeneralErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical and centred, so the inflated icon, message and actions stack in the middle of
        // the panel.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflates into this view itself, so the layout's children become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_general_error, this);
        ivErrorImage = findViewById(R.id.ivErrorImage);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        tvErrorRetry = findViewById(R.id.tvErrorRetry);
        tvErrorCancel = findViewById(R.id.tvErrorCancel);
        // The listener is read at click time, so a later setOnGeneralErrorListener takes effect.
        tvErrorRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGeneralErrorListener != null) {
                    onGeneralErrorListener.onRetry();
                }
            }
        });
        tvErrorCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGeneralErrorListener != null) {
                    onGeneralErrorListener.onCancel();
                }
            }
        });
    }

    public GeneralErrorListener getOnGeneralErrorListener() {
        return onGeneralErrorListener;
    }

    public void setOnGeneralErrorListener(GeneralErrorListener listener) {
        this.onGeneralErrorListener = listener;
    }

    public void setErrorMessage(String message) {
        tvErrorMessage.setText(message);
    }

    public void setErrorDrawable(Drawable drawable) {
        ivErrorImage.setImageDrawable(drawable);
        // A null drawable makes the image GONE, so it takes no space rather than leaving an empty
        // gap above the message.
        ivErrorImage.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    /**
     * Shows an error. A null message or drawable falls back to the error type's own, when there
     * is a type.
     */
    public void setError(NetworkError2.ErrorType errorType, String message, Drawable drawable,
            boolean isShowCancel, boolean isShowRetry, GeneralErrorListener listener) {
        // Example: with a type given and a null message, the type's message resource is used; with
        // a null type the message stays null and the text view is cleared.
        if (message == null && errorType != null) {
            message = getContext().getString(errorType.getErrorMessageRes());
        }
        // A type may have no drawable resource; the drawable then stays null and setErrorDrawable
        // hides the image.
        if (drawable == null && errorType != null && errorType.getErrorDrawableRes() != null) {
            drawable = ContextCompat.getDrawable(getContext(), errorType.getErrorDrawableRes());
        }
        setErrorMessage(message);
        setErrorDrawable(drawable);
        tvErrorCancel.setVisibility(isShowCancel ? VISIBLE : GONE);
        tvErrorRetry.setVisibility(isShowRetry ? VISIBLE : GONE);
        // Replaces any earlier listener; passing null leaves both actions without effect.
        setOnGeneralErrorListener(listener);
    }
}
