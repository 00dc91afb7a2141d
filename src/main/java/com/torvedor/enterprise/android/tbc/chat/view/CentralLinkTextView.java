/*
 * A centre cell whose content is a link-aware text view. ensureContent builds a full-width,
 * centred, shadowed AutoLinkTextView and appends it to the base cell's content container.
 * getToUrlTargetView exposes that same view, so it returns null until ensureContent has run.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CentralLinkTextView extends CentralTextCell {
    private TextView tvContent;

    public final View getToUrlTargetView() {
        return getTvContent();
    }

    public final TextView getTvContent() {
        return this.tvContent;
    }

    public final void setTvContent(TextView textView) {
        this.tvContent = textView;
    }

    // Default-argument constructor: mask bits 2 and 4 select the default attributeSet and defStyleAttr
    public CentralLinkTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // For example, mask 4 keeps attributeSet but forces defStyleAttr to 0, and mask 2 does the
        // reverse.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public void ensureContent() {
        AutoLinkTextView autoLinkTextView = new AutoLinkTextView(getContext(), null, 0, 6, null);
        autoLinkTextView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        autoLinkTextView.setGravity(17);
        autoLinkTextView.setWithShadow(true);
        // Each call replaces the stored view with a new one. Earlier views stay in the container.
        this.tvContent = autoLinkTextView;
        TextView tvContent = getTvContent();
        // A freshly created view has no parent, so it is added every time. The guard avoids
        // addView's exception for a view that is already attached.
        if (tvContent != null && tvContent.getParent() == null) {
            getLlCentralTextContent().addView(getTvContent());
        }
    }

    public CentralLinkTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
