/*
 * Inflates the user profile summary row and binds its user-name text, edit-profile text and
 * rounded profile picture for callers. The class has no display logic of its own; callers fill
 * these views through the getters after construction. Each getter throws instead of returning null
 * if its view was never bound, and each setter rejects null.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 用户用户资料view
 */

public final class ProfileItemView extends LinearLayout {
    /**
     * Set by initViews during construction and replaceable only through the non-null setter or by
     * direct assignment.
     */
    public TextView tvUserName;
    public TextView tvEditProfile;
    public RoundedImageView ivProfilePic;

    public final TextView getTvUserName() {
        TextView textView = this.tvUserName;
        // Null only before initViews; the check turns that into an uninitialized-property
        // exception.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvUserName");
        }
        return textView;
    }

    public final void setTvUserName(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvUserName = textView;
    }

    public final TextView getTvEditProfile() {
        TextView textView = this.tvEditProfile;
        // Same guard as the user-name getter, for the edit-profile view.
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEditProfile");
        }
        return textView;
    }

    public final void setTvEditProfile(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "<set-?>");
        this.tvEditProfile = textView;
    }

    public final RoundedImageView getIvProfilePic() {
        RoundedImageView roundedImageView = this.ivProfilePic;
        // Same guard for the picture view.
        if (roundedImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivProfilePic");
        }
        return roundedImageView;
    }

    public final void setIvProfilePic(RoundedImageView roundedImageView) {
        Intrinsics.checkParameterIsNotNull(roundedImageView, "<set-?>");
        this.ivProfilePic = roundedImageView;
    }

    private final void initViews() {
        // Attaches the children to this layout so the lookups below search inside this row.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        // Full parent width; -2 is WRAP_CONTENT for the height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2));
        View findViewById = findViewById(R.id.tvUserName);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.tvUserName)");
        this.tvUserName = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.tvEditProfile);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "findViewById(R.id.tvEditProfile)");
        this.tvEditProfile = (TextView) findViewById2;
        // Each checked lookup fails construction with a message naming the missing view if the
        // layout lacks that id.
        View findViewById3 = findViewById(R.id.ivProfilePic);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "findViewById(R.id.ivProfilePic)");
        this.ivProfilePic = (RoundedImageView) findViewById3;
    }

    private final int getLayoutRes() {
        return R.layout.view_profile_item;
    }

    public ProfileItemView(Context context) {
        // Mask 6 (bits 2 and 4) defaults the attribute set to null and the style attribute to 0.
        this(context, null, 0, 6, null);
    }

    public ProfileItemView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public ProfileItemView(Context context, AttributeSet attributeSet, int i, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 replaces the attribute set with null, bit 4 the style attribute with 0.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
    }

    public ProfileItemView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Runs after super so getContext is available for inflation.
        initViews();
    }
}
