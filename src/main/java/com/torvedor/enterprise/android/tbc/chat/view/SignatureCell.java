/*
 * Ending cell that shows a name next to a signature image inside a container, inflated from one
 * fixed layout. The constructor inflates it into this view and keeps the three children it looks
 * up by id in final fields exposed through getters.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SignatureCell extends RelativeLayout {

    private final TextView tvName;

    private final ImageView ivSignature;

    private final LinearLayout llContainer;

    public final TextView getTvName() {
        return this.tvName;
    }

    public final ImageView getIvSignature() {
        return this.ivSignature;
    }

    public final LinearLayout getLlContainer() {
        return this.llContainer;
    }

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public SignatureCell(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
                         DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 2 keeps defStyleAttr as given but drops attrs to null; the marker is
        // not read.
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public SignatureCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before the lookups, which search only this view's descendants; a
        // missing id leaves the matching field null.
        LayoutInflater.from(context).inflate(this.getLayoutRes(), this, true);
        View view = this.findViewById(R.id.tvName);
        this.tvName = (TextView) view;
        view = this.findViewById(R.id.ivSignature);
        this.ivSignature = (ImageView) view;
        view = this.findViewById(R.id.llContainer);
        this.llContainer = (LinearLayout) view;
    }

    private final int getLayoutRes() {
        return R.layout.view_story_ending_signature_cell;
    }
}
