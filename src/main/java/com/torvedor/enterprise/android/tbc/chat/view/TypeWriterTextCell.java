/*
 * Centered text cell backed by a TypeWriterTextView: setContent swaps the container's only child
 * for a new full-width, centered, shadowed view filled through TextViewHelper.setStyledText, and
 * ensureContent gives an empty container a placeholder Text while the base constructor runs.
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

public final class TypeWriterTextCell extends CentralTextCell {
    public TypeWriterTextView twtvContent;

    public final TypeWriterTextView getTwtvContent() {
            return this.twtvContent;
    }

    public final void setTwtvContent(TypeWriterTextView twtvContent) {
            this.twtvContent = twtvContent;
    }

    public final View getToUrlTargetView() {
            return (View)this.twtvContent;
    }

    @Override
    public void ensureContent() {
            if (this.getLlCentralTextContent().getChildCount() <= 0) {
                    this.setContent(new Text("", null, null, null, null, 30, null));
            }

    }

    public final void setContent(Text content) {
            this.getLlCentralTextContent().removeAllViews();
            // Each call builds a new view rather than updating the old one, so the twtvContent
            // field and getToUrlTargetView always refer to the most recently added view.
            this.twtvContent = this.createTypeWriterView(content);
            LinearLayout llCentralTextContent = this.getLlCentralTextContent();
            llCentralTextContent.addView((View)this.twtvContent);
    }

    private final TypeWriterTextView createTypeWriterView(Text text) {
            Context context = this.getContext();
            // Mask 2 makes the four-argument constructor pass null attrs on to the two-argument
            // one.
            TypeWriterTextView view = new TypeWriterTextView(context, (AttributeSet)null, 2, (DefaultConstructorMarker)null);
            view.setLayoutParams((LayoutParams)(new android.widget.LinearLayout.LayoutParams(-1, -2)));
            view.setGravity(17);
            TextView textView = (TextView)view;
            Context viewContext = view.getContext();
            // The full text is set at once; nothing in this cell calls startTyping, so no
            // letter-by-letter reveal begins from here.
            TextViewHelper.setStyledText(textView, text, viewContext, false, 4, null);
            view.setWithShadow(true);
            return view;
    }

    public TypeWriterTextCell(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
            this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public TypeWriterTextCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
    }
}
