/*
 * Applies a chat Text model to a TextView. setStyledText sets the string, or an empty one when the
 * text or its value is null, then applyTextAppearance sets color, size and typeface. The overloads
 * that take a mask clear ignoreFontSizeOffset when bit 4 is set, then delegate.
 * setTextOrPlaceholder puts a single space in place of null or empty text.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.text;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.chat.c.FontSizeHelper;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.models.chat.Text;

/**
 * Extension for TextView
 *
 */

public final class TextViewHelper {
    public static final void setStyledText(TextView textView, Text text, Context context, boolean ignoreFontSizeOffset) {
        if ((text != null ? text.getValue() : null) != null) {
            textView.setText(text.getValue());
        } else {
            textView.setText("");
        }
        applyTextAppearance(textView, text, context, ignoreFontSizeOffset);
    }

    public static void setStyledText(TextView textView, Text text, Context context, boolean ignoreFontSizeOffset, int mask, Object marker) {
        if ((mask & 4) != 0) {
            ignoreFontSizeOffset = false;
        }
        setStyledText(textView, text, context, ignoreFontSizeOffset);
    }

    public static final void applyTextAppearance(TextView textView, Text text, Context context, boolean ignoreFontSizeOffset) {
        if (text != null) {
            // White is the fallback: a null or malformed textColor makes parseColor throw, the
            // error is logged and the view turns white.
            int color = Color.parseColor("#ffffff");
            try {
                color = Color.parseColor(text.getTextColor());
            } catch (Exception e) {
                Logger.Companion.create("TextView").error(String.valueOf(e));
            }
            textView.setTextColor(color);
            float value = text.getFontSize().getValue();
            // Unless ignored, the context-dependent padding from FontSizeHelper is added, so a
            // size of 14 with a padding of 2 gives 16; setTextSize reads the number as sp.
            textView.setTextSize(!ignoreFontSizeOffset ? value + FontSizeHelper.Companion.getSizePadding(context) : value);
            Text.Style style = text.getStyle();
            // A null style leaves the view's current typeface in place.
            if (style != null) {
                textView.setTypeface(TextTypefaceHelper.loadTypeface(style, context));
            }
        }
    }

    public static void applyTextAppearance(TextView textView, Text text, Context context, boolean ignoreFontSizeOffset, int mask, Object marker) {
        if ((mask & 4) != 0) {
            ignoreFontSizeOffset = false;
        }
        applyTextAppearance(textView, text, context, ignoreFontSizeOffset);
    }

    public static final void setTextOrPlaceholder(TextView textView, CharSequence charSequence) {
        boolean isEmpty = charSequence == null || charSequence.length() == 0;
        if (isEmpty) {
            textView.setText(" ");
        } else {
            textView.setText(charSequence);
        }
    }
}
