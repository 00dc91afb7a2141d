/*
 * Centered text cell backed by a CentralTextView: setContent replaces the container's only child
 * with a new full-width, centered, shadowed view whose styled text comes from
 * TextViewHelper.setStyledText, and ensureContent fills an empty container with a placeholder Text
 * during construction.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.common.utils.ui.text.TextViewHelper;
import com.torvedor.enterprise.android.tbc.models.chat.Text;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MtatTextCell extends CentralTextCell {
    public CentralTextView mtatvContent;

    public final CentralTextView getMtatvContent() {
            return this.mtatvContent;
    }

    public final void setMtatvContent(CentralTextView mtatvContent) {
            this.mtatvContent = mtatvContent;
    }

    public final View getToUrlTargetView() {
            return (View)this.mtatvContent;
    }

    @Override
    public void ensureContent() {
            // Called from the base constructor, before this class's constructor body runs; a
            // container that already has a child is left as is.
            if (this.getLlCentralTextContent().getChildCount() <= 0) {
                    this.setContent(new Text("", null, null, null, null, 30, null));
            }

    }

    public final void setContent(Text content) {
            // Removing all children first means each call leaves exactly one CentralTextView, and
            // the field then points at the new one, so getToUrlTargetView follows the latest
            // content.
            this.getLlCentralTextContent().removeAllViews();
            this.mtatvContent = this.createMtatTextView(content);
            LinearLayout llCentralTextContent = this.getLlCentralTextContent();
            llCentralTextContent.addView((View)this.mtatvContent);
    }

    private final CentralTextView createMtatTextView(Text text) {
            Context context = this.getContext();
            CentralTextView view = new CentralTextView(context, (AttributeSet)null, 2, (DefaultConstructorMarker)null);
            view.setWithShadow(true);
            view.setLayoutParams((LayoutParams)(new android.widget.LinearLayout.LayoutParams(-1, -2)));
            view.setGravity(17);
            TextView textView = (TextView)view;
            Context viewContext = view.getContext();
            // Styling of the Text is delegated to TextViewHelper; the view itself only gets layout
            // params, centered gravity and the shadow flag here.
            TextViewHelper.setStyledText(textView, text, viewContext, false, 4, null);
            return view;
    }

    public MtatTextCell(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
            this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public MtatTextCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
    }
}
