/*
 * Inflates a notification-category header row and binds its container, header and sub-header
 * views, which callers reach through the getters. Every constructor ends in the three-argument
 * form, which inflates the layout, so the getters succeed on any constructed instance. The fields
 * are public and can be replaced through setters, each of which rejects null.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 通知的分类Header
 */

public final class NotificationHeaderItemView extends LinearLayout {
    /**
     * Bound as a plain View without a cast, unlike the two text fields below.
     */
    public View llHeaderItemContainer;
    public TextView tvHeader;
    public TextView tvSubHeader;

    public final View getLlHeaderItemContainer() {
        View view = this.llHeaderItemContainer;
        // Null only before initViews runs; the getter then throws an uninitialized-property
        // exception instead of returning null.
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llHeaderItemContainer");
        }
        return view;
    }

    public final void setLlHeaderItemContainer(View view) {
        // Null fails here at once, so the field can only become null again through direct
        // assignment to the public field.
        Intrinsics.checkParameterIsNotNull(view, "<set-?>");
        this.llHeaderItemContainer = view;
    }

    public final TextView getTvHeader() {
        TextView textView = this.tvHeader;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvHeader");
        }
        return textView;
    }

    public final void setTvHeader(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvHeader = textView;
    }

    public final TextView getTvSubHeader() {
        TextView textView = this.tvSubHeader;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSubHeader");
        }
        return textView;
    }

    public final void setTvSubHeader(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvSubHeader = textView;
    }

    private final void initViews() {
        // Attaches the inflated children to this layout so the lookups below search inside this
        // header.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        // Full parent width; -2 is WRAP_CONTENT for the height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2));
        // Each lookup result is checked, so a layout lacking any of the three ids makes
        // construction fail with a message naming that lookup.
        View findViewById = findViewById(R.id.llHeaderItemContainer);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.llHeaderItemContainer)");
        this.llHeaderItemContainer = findViewById;
        View findViewById2 = findViewById(R.id.tvHeader);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "findViewById(R.id.tvHeader)");
        this.tvHeader = (TextView) findViewById2;
        View findViewById3 = findViewById(R.id.tvSubHeader);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "findViewById(R.id.tvSubHeader)");
        this.tvSubHeader = (TextView) findViewById3;
    }

    private final int getLayoutRes() {
        return R.layout.view_setting_notification_item_header;
    }

    public NotificationHeaderItemView(Context context) {
        // Mask 6 (bits 2 and 4) defaults both the attribute set to null and the style attribute to
        // 0.
        this(context, null, 0, 6, null);
    }

    public NotificationHeaderItemView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public NotificationHeaderItemView(Context context, AttributeSet attributeSet, int i, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 replaces the attribute set with null, bit 4 replaces the style attribute with 0;
        // other bits are ignored.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
    }

    public NotificationHeaderItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Runs after super so getContext is available for inflation.
        initViews();
    }
}
