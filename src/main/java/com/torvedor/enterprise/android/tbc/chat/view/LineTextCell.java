/*
 * Centered text cell whose content container holds a single LineAnimatedTextView; setContent
 * throws away any existing child and builds a fresh centered, shadowed view from the given Text,
 * and ensureContent puts in a placeholder so a view exists as soon as the cell is constructed.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.models.chat.Text;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LineTextCell extends CentralTextCell {

    public LineAnimatedTextView latvContent;

    public LineTextCell(final Context context, final AttributeSet attrs, final int defStyle, final int mask, final DefaultConstructorMarker marker) {

        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);

    }

    public LineTextCell(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

    }

    public final LineAnimatedTextView getLatvContent() {

        return this.latvContent;
    }

    public final void setLatvContent(final LineAnimatedTextView latvContent) {

        this.latvContent = latvContent;
    }

    public final View getToUrlTargetView() {

        return (View) this.latvContent;
    }

    @Override
    public void ensureContent() {

        // Runs from the base constructor; a container that already has a child means content was
        // set, so it is left alone.
        if (this.getLlCentralTextContent().getChildCount() <= 0) {

            this.setContent(new Text("", null, null, null, null,

                    30, null));

        }

    }

    public final void setContent(final Text content) {

        // Clearing first keeps exactly one child; a view obtained earlier from getLatvContent or
        // getToUrlTargetView is detached and no longer shown after this.
        this.getLlCentralTextContent().removeAllViews();

        this.latvContent = this.createLineTextView(content);

        final LinearLayout llCentralTextContent = this.getLlCentralTextContent();

        llCentralTextContent.addView((View) this.latvContent);
    }

    private final LineAnimatedTextView createLineTextView(final Text text) {

        final Context context = this.getContext();

        final LineAnimatedTextView view = new LineAnimatedTextView(context, (AttributeSet) null);

        view.setLayoutParams((LayoutParams) (new android.widget.LinearLayout.LayoutParams(-1, -2)));

        // 17 is Gravity.CENTER, that is CENTER_HORIZONTAL 1 combined with CENTER_VERTICAL 16.
        view.setGravity(17);

        view.setWithShadow(true);

        view.setContent(text);

        return view;
    }

}
