/*
 * Builds one row of an about-style settings list from an inflated layout holding a title and a
 * content text view. Setting the content string goes through a ContentObservable delegate, which
 * calls back through applyContainItemContent into showContent. The content view is made visible
 * and filled only when a non-empty string arrives. Callers fill the title view directly through
 * its getter. Every constructor ends in the three-argument form, which creates the delegate and
 * then inflates and binds the child views.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * 关于模块每一项
 */

public final class AboutItemView extends LinearLayout {
    public TextView tvItemTitle;
    private TextView tvItemContent;
    /**
     * Holds the content string, starting at the empty string; each assignment notifies
     * ContentObservable, whose afterChange passes the new value on to showContent.
     */
    private final ReadWriteProperty containItemContent;

    // Called by ContentObservable whenever the content property changes.
    public static final void applyContainItemContent(AboutItemView view, String str) {
        view.showContent(str);
    }

    public final void setContainItemContent(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        // Stores the value through the delegate, passing delegatedProperties[0] as the property
        // descriptor; the store then triggers showContent with the new string.
        this.containItemContent.setValue(this, delegatedProperties[0], str);
    }

    /**
     * Single-entry descriptor array; its only element is the property argument for every delegate
     * access in this class.
     */
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AboutItemView.class), "isContainItemContent", "isContainItemContent()Ljava/lang/String;"))};

    public final TextView getTvItemTitle() {
        TextView textView = this.tvItemTitle;
        // Throws an uninitialized-property exception, rather than returning null, when called
        // before initViews has bound the title.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvItemTitle");
        }
        return textView;
    }

    public final void setTvItemTitle(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvItemTitle = textView;
    }

    public final TextView getTvItemContent() {
        return this.tvItemContent;
    }

    public final void setTvItemContent(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvItemContent = textView;
    }

    private final void initViews() {
        // Attaches the layout's children directly to this view (attachToRoot is true), so the
        // findViewById calls below search inside this row.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        // Full parent width; -2 is WRAP_CONTENT, so the row is as tall as its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2));
        View findViewById = findViewById(R.id.tvItemTitle);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.tvItemTitle)");
        this.tvItemTitle = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.tvItemContent);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "findViewById(R.id.tvItemContent)");
        // Replaces the TextView created in the constructor with the one from the layout.
        this.tvItemContent = (TextView) findViewById2;
    }

    private final int getLayoutRes() {
        return R.layout.view_setting_about_item;
    }

    private final void showContent(String str) {
        // Null or empty text is skipped, so the content view keeps its previous visibility and
        // text: setting "" after "1.0" leaves "1.0" shown.
        if (!TextUtils.isEmpty(str)) {
            this.tvItemContent.setVisibility(View.VISIBLE);
            this.tvItemContent.setText(str);
        }
    }

    public AboutItemView(Context context) {
        // Mask 6 sets bits 2 and 4, so both the attribute set and the style attribute fall back to
        // their defaults, null and 0.
        this(context, null, 0, 6, null);
    }

    public AboutItemView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0 and keeps the given attribute set.
        this(context, attributeSet, 0, 4, null);
    }

    public AboutItemView(Context context, AttributeSet attributeSet, int i, int defaultsMask, DefaultConstructorMarker marker) {
        // Each mask bit marks an argument to replace with its default: bit 2 the attribute set
        // (null), bit 4 the style attribute (0).
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
    }

    public AboutItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Gives the field a non-null TextView before initViews binds the inflated one.
        this.tvItemContent = new TextView(context);
        Delegates delegates = Delegates.INSTANCE;
        // The property starts at the empty string; the first argument is kept by the observer as
        // its defaultValue.
        this.containItemContent = new ContentObservable("", "", this);
        initViews();
    }
}
