/*
 * Loads the Typeface for a text style. getFontPathResId maps each Text.Style to a string resource
 * holding an asset path, and loadTypeface reads that string and builds the font from the app's
 * assets.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.text;

import android.content.Context;
import android.graphics.Typeface;

import com.torvedor.enterprise.android.tbc.models.chat.Text;
import com.tbcstory.app.android.R;

import kotlin.NoWhenBranchMatchedException;

/**
 * Helper for retrieving the proper font file
 *
 */

public final class TextTypefaceHelper {
    private static int getFontPathResId(Text.Style style) {
        switch (style) {
            case LIGHT:
                return R.string.font_path_ultralight;
            case REGULAR:
                return R.string.font_path_regular;
            case MEDIUM:
                return R.string.font_path_medium;
            case BOLD:
                return R.string.font_path_bold;
            case HEAVY:
                return R.string.font_path_heavy;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final Typeface loadTypeface(Text.Style style, Context context) {
        String fontPath = context.getResources().getString(getFontPathResId(style));
        // Builds a fresh Typeface on every call; createFromAsset throws if the resource's path
        // names no asset.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        return typeface;
    }

}
