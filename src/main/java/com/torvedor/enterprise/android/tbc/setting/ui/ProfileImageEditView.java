/*
 * Inflates a profile-picture editing block and loads an image into its rounded picture view with
 * Glide. loadProfilePic clears any earlier request on that view, then loads the given source as a
 * bitmap without disk caching and shows a placeholder both while loading and on failure. Unlike
 * the row views in this package, it leaves its layout params as the parent sets them. Every
 * constructor ends in the three-argument form, which inflates the layout and binds the views.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 更换头像view
 */

public final class ProfileImageEditView extends RelativeLayout {
    /**
     * Container for the edit block, bound in initViews and exposed for callers.
     */
    public RelativeLayout rlProfileEditContainer;
    /**
     * Target of every loadProfilePic request.
     */
    public RoundedImageView rivProfilePic;

    public final RelativeLayout getRlProfileEditContainer() {
        RelativeLayout relativeLayout = this.rlProfileEditContainer;
        // Throws an uninitialized-property exception if used before initViews bound the container.
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rlProfileEditContainer");
        }
        return relativeLayout;
    }

    public final void setRlProfileEditContainer(RelativeLayout relativeLayout) {
        Intrinsics.checkParameterIsNotNull(relativeLayout, "<set-?>");
        this.rlProfileEditContainer = relativeLayout;
    }

    public final RoundedImageView getRivProfilePic() {
        RoundedImageView roundedImageView = this.rivProfilePic;
        if (roundedImageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rivProfilePic");
        }
        return roundedImageView;
    }

    public final void setRivProfilePic(RoundedImageView roundedImageView) {
        Intrinsics.checkParameterIsNotNull(roundedImageView, "<set-?>");
        this.rivProfilePic = roundedImageView;
    }

    private final void initViews() {
        // Attaches the children to this layout so the lookups below search inside it.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        View findViewById = findViewById(R.id.rlProfileEditContainer);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.rlProfileEditContainer)");
        this.rlProfileEditContainer = (RelativeLayout) findViewById;
        View findViewById2 = findViewById(R.id.rivProfilePic);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "findViewById(R.id.rivProfilePic)");
        // A layout lacking either id fails the checks above with a message naming the lookup.
        this.rivProfilePic = (RoundedImageView) findViewById2;
    }

    private final int getLayoutRes() {
        return R.layout.view_profile_image_edit;
    }

    public void loadProfilePic(String newImageRes) {
        // A null source throws here before any Glide request is made.
        Intrinsics.checkParameterIsNotNull(newImageRes, "newImageRes");
        // Cancels any earlier request on this view so a slower previous load cannot overwrite the
        // new picture.
        Glide.clear(getRivProfilePic());
        // DiskCacheStrategy.NONE skips Glide's disk cache, so each call reads the source again
        // unless the image is still in memory.
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(getContext()).load(newImageRes).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE);
        int placeholderRes = R.drawable.home_icon_profile_place_holder;
        // The same drawable covers both the loading and the error state, so a failed load leaves
        // the placeholder in view.
        request.placeholder(placeholderRes).error(placeholderRes).into(getRivProfilePic());
    }

    public ProfileImageEditView(Context context) {
        // Mask 6 defaults both the attribute set (null) and the style attribute (0).
        this(context, null, 0, 6, null);
    }

    public ProfileImageEditView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public ProfileImageEditView(Context context, AttributeSet attributeSet, int i, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 replaces the attribute set with null, bit 4 the style attribute with 0.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : i);
    }

    public ProfileImageEditView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        initViews();
    }
}
