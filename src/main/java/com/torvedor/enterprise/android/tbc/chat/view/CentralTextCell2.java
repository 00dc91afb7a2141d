/*
 * Builds a centred chat cell whose content is a single shadowed, full-width text view created in
 * code and added to the container the superclass exposes through getLlCentralTextContent. The
 * subclass swaps in its own layout resource through getLayoutRes and fills the container in
 * ensureContent. tvContent keeps the created view so callers can read or replace it.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CentralTextCell2 extends CentralTextCell {

    // Default-arguments constructor: bits 2 and 4 of defaultsMask select the defaults for attrs and defStyleAttr.
    public CentralTextCell2(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
                            DefaultConstructorMarker defaultConstructorMarker) {
        // Mask 6 applies both defaults, giving null attrs and style 0; mask 0 passes both
        // arguments through unchanged.
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attrs,
                (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public CentralTextCell2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final TextView getTvContent() {
        return tvContent;
    }

    public final void setTvContent(TextView tvContent) {
        // Only swaps the reference: the replacement is not added to the layout, and the old view
        // stays attached.
        this.tvContent = tvContent;
    }

    private TextView tvContent;

    @Override
    public void ensureContent() {
        TBCTextView view = new TBCTextView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setWithShadow(true);
        tvContent = view;
        // Android throws IllegalStateException when adding a view that already has a parent, so
        // the view is added only while it is unattached.
        if (tvContent != null && tvContent.getParent() == null) {
            getLlCentralTextContent().addView(tvContent);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_story_chat_ending_central_text_cell;
    }
}
