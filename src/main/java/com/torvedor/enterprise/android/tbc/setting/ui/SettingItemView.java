/*
 * Builds one settings row with a name text view and an arrow image, inflated from its layout and
 * bound in initViews. Callers set the label and handle the arrow through the getters; the class
 * keeps no other state. Every constructor reaches the three-argument form, so the views are bound
 * once construction returns.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * setting每一个item view
 */

public final class SettingItemView extends LinearLayout {
    public ImageView ivSettingItemArrow;
    public TextView tvSettingItemName;

    public final TextView getTvSettingItemName() {
        TextView textView = this.tvSettingItemName;
        // Throws an uninitialized-property exception instead of returning null if the name view
        // was never bound.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSettingItemName");
        }
        return textView;
    }

    public final void setTvSettingItemName(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvSettingItemName = textView;
    }

    public final ImageView getIvSettingItemArrow() {
        ImageView imageView = this.ivSettingItemArrow;
        // Same guard for the arrow image.
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivSettingItemArrow");
        }
        return imageView;
    }

    public final void setIvSettingItemArrow(ImageView imageView) {
        Intrinsics.checkParameterIsNotNull(imageView, "<set-?>");
        this.ivSettingItemArrow = imageView;
    }

    private final void initViews() {
        // Attaches the children to this layout so the lookups below search inside this row.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        // Full parent width; -2 is WRAP_CONTENT for the height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2));
        View findViewById = findViewById(R.id.tvSettingItemName);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.tvSettingItemName)");
        this.tvSettingItemName = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.ivSettingItemArrow);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "findViewById(R.id.ivSettingItemArrow)");
        // A layout lacking either id fails the checks above with a message naming the lookup.
        this.ivSettingItemArrow = (ImageView) findViewById2;
    }

    private final int getLayoutRes() {
        return R.layout.view_setting_item;
    }

    public SettingItemView(Context context) {
        // Mask 6 defaults both the attribute set (null) and the style attribute (0).
        this(context, null, 0, 6, null);
    }

    public SettingItemView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public SettingItemView(Context context, AttributeSet attributeSet, int i, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 replaces the attribute set with null, bit 4 the style attribute with 0.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
    }

    public SettingItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        initViews();
    }
}
