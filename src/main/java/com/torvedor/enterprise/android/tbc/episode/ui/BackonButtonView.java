/*
 * A horizontal wrapper around one rounded button that forwards its click to an
 * OnBackonButtonClickListener and switches its look between a supported and an unsupported state.
 * The constructor reads attributes, inflates the layout, finds the button and wires its click
 * handler, in that order, because the handler needs the button to have been found.
 * setSupportedStyle changes the style, icon, tint and text together, so callers only choose the
 * boolean.
 */
package com.torvedor.enterprise.android.tbc.episode.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BackonButtonView extends LinearLayout {
    /**
     * Filled from the inflated layout in findViews; reading it earlier makes the getter throw.
     */
    public TBCRoundCornerButton rcbBackonButton;

    /**
     * Read on each click, so it may be set or replaced at any time after construction; null means
     * clicks are ignored.
     */
    private OnBackonButtonClickListener onBackOnButtonClickListener;

    public final TBCRoundCornerButton getRcbBackonButton() {
        TBCRoundCornerButton rcbBackonButton = this.rcbBackonButton;
        if (rcbBackonButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
        }
        return rcbBackonButton;
    }

    public final void setRcbBackonButton(TBCRoundCornerButton tBCRoundCornerButton) {
        Intrinsics.checkParameterIsNotNull(tBCRoundCornerButton, "<set-?>");
        this.rcbBackonButton = tBCRoundCornerButton;
    }

    public final OnBackonButtonClickListener getOnBackOnButtonClickListener() {
        return this.onBackOnButtonClickListener;
    }

    public final void setOnBackOnButtonClickListener(OnBackonButtonClickListener onBackonButtonClickListener) {
        this.onBackOnButtonClickListener = onBackonButtonClickListener;
    }

    public BackonButtonView(Context context) {
        // Mask 6 sets bits 2 and 4, so both the attribute set and the style attribute take their
        // defaults.
        this(context, null, 0, 6, null);
    }

    public BackonButtonView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attribute set and defaults only the style attribute to 0.
        this(context, attributeSet, 0, 4, null);
    }

    // Default-argument constructor: mask bit 2 defaults the attribute set, bit 4 the style attribute.
    public BackonButtonView(Context context, AttributeSet attributeSet, int number, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : number);
    }

    public BackonButtonView(Context context, AttributeSet attributeSet, int number) {
        super(context, attributeSet, number);
        Intrinsics.checkParameterIsNotNull(context, "context");
        readAttributes(attributeSet);
        inflateLayout();
        // findViews must follow inflateLayout, and bindClickListener must follow findViews;
        // otherwise the button field is still unset and the uninitialized-property check throws.
        findViews();
        bindClickListener();
    }

    private final void readAttributes(AttributeSet attributeSet) {
        TypedArray attributeArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CommentViewCountView);
        Intrinsics.checkExpressionValueIsNotNull((Object) attributeArray, "context.obtainStyledAttr\u2026ble.CommentViewCountView)");
        attributeArray.recycle();
    }

    private final void inflateLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        // attachToRoot is true, so the inflated children become direct children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_backon_button, (ViewGroup) this, true);
    }

    private final void findViews() {
        View backonButton = findViewById(R.id.rcbBackonButton);
        Intrinsics.checkExpressionValueIsNotNull((Object) backonButton, "findViewById(R.id.rcbBackonButton)");
        this.rcbBackonButton = (TBCRoundCornerButton) backonButton;
    }

    private final void bindClickListener() {
        TBCRoundCornerButton tBCRoundCornerButton = this.rcbBackonButton;
        if (tBCRoundCornerButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
        }
        // Only the inner button gets the handler, so taps on the wrapper outside the button are
        // not forwarded.
        tBCRoundCornerButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnBackonButtonClickListener onBackonButtonClickListener = BackonButtonView.this.getOnBackOnButtonClickListener();
                if (onBackonButtonClickListener != null) {
                    onBackonButtonClickListener.onBackonButtonClick();
                }
            }
        });
    }

    /**
     * Each branch sets the same three properties, so switching back and forth fully replaces the
     * previous look. In the supported state the button is WHITE, shows the filled heart tinted
     * with a fixed color value and uses the supported text. Otherwise it is TRANSPARENT_WHITE,
     * shows the outline heart with 0 passed as the tint and uses the support text.
     */
    public final void setSupportedStyle(boolean isSupported) {
        if (isSupported) {
            TBCRoundCornerButton tBCRoundCornerButton = this.rcbBackonButton;
            if (tBCRoundCornerButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
            }
            tBCRoundCornerButton.setButtonStyle(TBCRoundCornerButton.ButtonStyle.WHITE);

            TBCRoundCornerButton tBCRoundCornerButton2 = this.rcbBackonButton;
            if (tBCRoundCornerButton2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
            }
            tBCRoundCornerButton2.setDrawableImageWithTint(ContextCompat.getDrawable(getContext(), (int) R.drawable.home_icon_heart), -16777216);

            TBCRoundCornerButton tBCRoundCornerButton3 = this.rcbBackonButton;
            if (tBCRoundCornerButton3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
            }
            tBCRoundCornerButton3.setText(getContext().getString(R.string.story_upcoming_btn_supported));
            // Returns early so the unsupported styling below cannot overwrite the supported one.
            return;
        }

        TBCRoundCornerButton tBCRoundCornerButton4 = this.rcbBackonButton;
        if (tBCRoundCornerButton4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
        }
        tBCRoundCornerButton4.setButtonStyle(TBCRoundCornerButton.ButtonStyle.TRANSPARENT_WHITE);


        TBCRoundCornerButton tBCRoundCornerButton5 = this.rcbBackonButton;
        if (tBCRoundCornerButton5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
        }
        tBCRoundCornerButton5.setDrawableImageWithTint(ContextCompat.getDrawable(getContext(), (int) R.drawable.home_icon_heart_line), 0);

        TBCRoundCornerButton tBCRoundCornerButton6 = this.rcbBackonButton;
        if (tBCRoundCornerButton6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbBackonButton");
        }
        tBCRoundCornerButton6.setText(getContext().getString(R.string.story_upcoming_btn_support));
    }


    public interface OnBackonButtonClickListener {
        void onBackonButtonClick();
    }
}
