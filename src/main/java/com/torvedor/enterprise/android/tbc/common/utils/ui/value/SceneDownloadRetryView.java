/*
 * A LinearLayout that binds tvTitle and vRetryBtn from an inflated layout, styles the button from
 * XML attributes or a ViewStyle, and forwards button clicks to an optional
 * OnRetryBtnClickListener. Construction runs in a fixed order: inflate, bind, read attributes,
 * then lay out the button and attach the click handler.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.value;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SceneDownloadRetryView extends LinearLayout {
    public TBCTextView tvTitle;
    public TBCRoundCornerButton vRetryBtn;
    /**
     * Used as the retry button's left and right margins, not as this view's padding; the default
     * comes from general_padding_95dp, as the vertical padding's comes from general_padding_8dp.
     */
    private int leftRightPadding;
    private OnRetryBtnClickListener onRetryBtnClickListener;
    private int topBottomPadding;
    /**
     * Starts as CONTENT_ITEM_VIEW and selects the button's color style in applyLayoutParams.
     */
    private ViewStyle viewStyle;

    public interface OnRetryBtnClickListener {
        void onRetryClick();
    }

    public enum ViewStyle {
        FULL_PAGE_VIEW,
        CONTENT_ITEM_VIEW;

        public static final ViewStyleCompanion Companion = new ViewStyleCompanion();

        public static final class ViewStyleCompanion {
            private ViewStyleCompanion() {}

            /**
             * Maps an attribute ordinal to a style: 0 gives FULL_PAGE_VIEW, while 1 and any
             * out-of-range index, such as 5 or -2, give CONTENT_ITEM_VIEW.
             */
            public final ViewStyle fromIndex(int index) {
                ViewStyle[] values = ViewStyle.values();
                return index >= 0 && index < values.length ? values[index] : CONTENT_ITEM_VIEW;
            }
        }
    }

    public final TBCTextView getTvTitle() {
        return this.tvTitle;
    }

    public final void setTvTitle(TBCTextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public final TBCRoundCornerButton getVRetryBtn() {
        return this.vRetryBtn;
    }

    public final OnRetryBtnClickListener getOnRetryBtnClickListener() {
        return this.onRetryBtnClickListener;
    }

    public final void setOnRetryBtnClickListener(OnRetryBtnClickListener onRetryBtnClickListener) {
        this.onRetryBtnClickListener = onRetryBtnClickListener;
    }

    public final void setVRetryBtn(TBCRoundCornerButton vRetryBtn) {
        this.vRetryBtn = vRetryBtn;
    }

    public SceneDownloadRetryView(Context context) {
        // Mask 6 sets bits 2 and 4, so the delegating constructor replaces both the attribute set
        // and defStyleAttr with null and 0. The two-argument form passes mask 4 and keeps its
        // attributes.
        this(context, null, 0, 6, null);
    }

    public SceneDownloadRetryView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public SceneDownloadRetryView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.viewStyle = ViewStyle.CONTENT_ITEM_VIEW;
        // bindViews must come before applyAttributes, because a style attribute calls
        // setViewStyle, which lays out vRetryBtn. initListeners comes last so its layout pass uses
        // the padding values read from the attributes.
        inflateLayout();
        bindViews();
        applyAttributes(attributeSet);
        initListeners();
    }

    public SceneDownloadRetryView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private void applyAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.SceneDownloadRetryView);
        // Positional indices into the SceneDownloadRetryView styleable: 0 is the horizontal
        // margin, 1 the vertical padding and 2 the style. A result of -1 marks an absent style, so
        // the default stays.
        int styleIndex = typedArray.getInt(2, -1);
        if (styleIndex != -1) {
            setViewStyle(ViewStyle.Companion.fromIndex(styleIndex));
        }
        this.leftRightPadding = typedArray.getDimensionPixelOffset(0, getResources().getDimensionPixelOffset(R.dimen.general_padding_95dp));
        this.topBottomPadding = typedArray.getDimensionPixelOffset(1, getResources().getDimensionPixelOffset(R.dimen.general_padding_8dp));
        // recycle releases the TypedArray, so every read must happen before it.
        typedArray.recycle();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_scene_download_retry_item, this, true);
    }

    private void bindViews() {
        View view = findViewById(R.id.tvTitle);
        this.tvTitle = (TBCTextView) view;
        view = findViewById(R.id.vRetryBtn);
        this.vRetryBtn = (TBCRoundCornerButton) view;
    }

    private void initListeners() {
        applyLayoutParams();
        this.vRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnRetryBtnClickListener listener = SceneDownloadRetryView.this.getOnRetryBtnClickListener();
                if (listener != null) {
                    listener.onRetryClick();
                }
            }
        });
    }

    private void applyLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(-1, -2);
        layoutParams.leftMargin = this.leftRightPadding;
        layoutParams.rightMargin = this.leftRightPadding;
        layoutParams.topMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_30dp);
        this.vRetryBtn.setLayoutParams(layoutParams);
        // This uses whatever values are stored at call time. A style change during applyAttributes
        // lays out with both still 0, and initListeners then repeats the pass with the real
        // values.
        this.vRetryBtn.setPadding(0, this.topBottomPadding, 0, this.topBottomPadding);
        switch (this.viewStyle) {
            case FULL_PAGE_VIEW:
                this.vRetryBtn.setButtonStyle(TBCRoundCornerButton.ButtonStyle.WHITE);
                return;
            default:
                this.vRetryBtn.setButtonStyle(TBCRoundCornerButton.ButtonStyle.TRANSPARENT_WHITE);
                return;
        }
    }

    public final ViewStyle getViewStyle() {
        return this.viewStyle;
    }

    public final void setViewStyle(ViewStyle viewStyle) {
        // An equal style skips the layout pass; a new style re-runs applyLayoutParams so the
        // button style updates at once.
        if (this.viewStyle != viewStyle) {
            this.viewStyle = viewStyle;
            applyLayoutParams();
        }
    }

    public final int getLeftRightPadding() {
        return this.leftRightPadding;
    }

    public final void setLeftRightPadding(int leftRightPadding) {
        // Only stores the value; it reaches the button at the next applyLayoutParams, which runs
        // only when the view style changes.
        this.leftRightPadding = leftRightPadding;
    }

    public final int getTopBottomPadding() {
        return this.topBottomPadding;
    }

    public final void setTopBottomPadding(int topBottomPadding) {
        this.topBottomPadding = topBottomPadding;
    }
}
