/*
 * Shows one profile-detail row with a title and a content text view inflated from its own layout.
 * The title is set through a TitleObservable delegate: assigning a string calls back through
 * applyContainItemTitle into showTitle, which reveals and fills the title only for non-empty text.
 * Callers fill the content view directly through its getter. The three-argument constructor, which
 * every other constructor reaches, creates the delegate before inflating the layout.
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
 * 个人资料详情view
 */

public final class ProfileDetailsItemView extends LinearLayout {
    public TextView tvDetailsContent;
    /**
     * Title string, starting empty; every assignment notifies TitleObservable, which passes the
     * new value to showTitle.
     */
    private final ReadWriteProperty containItemTitle;
    /**
     * Private, so only showTitle writes text into it.
     */
    private TextView tvDetailsTitle;

    // Called by TitleObservable whenever the title property changes.
    public static final void applyContainItemTitle(ProfileDetailsItemView view, String str) {
        view.showTitle(str);
    }

    public final void setContainItemTitle(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        // Assigning through the delegate runs afterChange, which hands str to showTitle.
        this.containItemTitle.setValue(this, delegatedProperties[0], str);
    }

    /**
     * Single-entry descriptor array passed as the property argument on each delegate access.
     */
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ProfileDetailsItemView.class), "isContainItemTitle", "isContainItemTitle()Ljava/lang/String;"))};

    public final TextView getTvDetailsContent() {
        TextView textView = this.tvDetailsContent;
        // Throws an uninitialized-property exception if initViews has not yet bound the content
        // view.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDetailsContent");
        }
        return textView;
    }

    public final void setTvDetailsContent(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvDetailsContent = textView;
    }

    private final void initViews() {
        // Attaches the children to this layout so the lookups below search inside this row.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        // Full parent width; -2 is WRAP_CONTENT for the height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2));
        View findViewById = findViewById(R.id.tvDetailsTitle);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.tvDetailsTitle)");
        this.tvDetailsTitle = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.tvDetailsContent);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "findViewById(R.id.tvDetailsContent)");
        // A layout without either id fails the checks above with a message naming the lookup.
        this.tvDetailsContent = (TextView) findViewById2;
    }

    private final int getLayoutRes() {
        return R.layout.view_profile_details_item;
    }

    private final void showTitle(String str) {
        // Null or empty text is ignored: the title keeps its previous visibility and text, so ""
        // after "Email" leaves "Email" shown.
        if (!TextUtils.isEmpty(str)) {
            TextView textView = this.tvDetailsTitle;
            // Throws rather than dereferencing null if the title view has not been bound.
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvDetailsTitle");
            }
            textView.setVisibility(View.VISIBLE);
            TextView textView2 = this.tvDetailsTitle;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvDetailsTitle");
            }
            textView2.setText(str);
        }
    }

    public ProfileDetailsItemView(Context context) {
        // Mask 6 sets bits 2 and 4, so the attribute set defaults to null and the style attribute
        // to 0.
        this(context, null, 0, 6, null);
    }

    public ProfileDetailsItemView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public ProfileDetailsItemView(Context context, AttributeSet attributeSet, int i, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 replaces the attribute set with null, bit 4 the style attribute with 0.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
    }

    public ProfileDetailsItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Delegates delegates = Delegates.INSTANCE;
        // The title starts at ""; the first argument is stored by the observer as defaultValue.
        this.containItemTitle = new TitleObservable("", "", this);
        initViews();
    }
}
