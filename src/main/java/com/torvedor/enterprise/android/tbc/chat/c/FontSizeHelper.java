/*
 * Keeps the chosen reading font size in AppPreferences and derives values from it. fromName maps a
 * text to a size, and cycleSize reads the saved size, advances it one step and writes it back.
 * getSizePadding turns the saved size into a float amount. The Companion holds no state of its
 * own, so each call reads the preference again.
 */
package com.torvedor.enterprise.android.tbc.chat.c;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;

import kotlin.NoWhenBranchMatchedException;

public final class FontSizeHelper {

    /**
     * The companion object of FontSizeHelper.
     */
    public static final FontSizeHelper.Companion Companion = new FontSizeHelper.Companion();

    public static final class Companion {
        public final FontSize fromName(String content) {
            FontSize[] values = FontSize.values();
            FontSize result = null;
            int index = 0;

            // The match is case-sensitive against each constant's toString, so "MEDIUM" yields
            // MEDIUM while "medium" falls through to SMALL; a null content throws
            // NullPointerException on the first comparison.
            for(int length = values.length; index < length; ++index) {
                FontSize candidate = values[index];
                // Keep the first matching size
                if(!(result instanceof FontSize)) {
                    String name = candidate.toString();

                    if (content.equals(name)) {
                        result = candidate;
                    }
                }
            }

            // No match, including an empty string, defaults to SMALL.
            if(!(result instanceof FontSize)) {
                result = FontSize.SMALL;
            }

            return result;
        }

        public final void cycleSize(Context context) {
            FontSize size = this.loadSize(context);
            this.saveFontSize(context, this.nextSize(size));
        }

        private final FontSize nextSize(FontSize size) {
            FontSize next;
            // Steps wrap around: SMALL to MEDIUM, MEDIUM to LARGE, and LARGE back to SMALL, so
            // three calls to cycleSize return to the starting size.
            switch(size) {
                case SMALL:
                    next = FontSize.MEDIUM;
                    break;
                case MEDIUM:
                    next = FontSize.LARGE;
                    break;
                case LARGE:
                    next = FontSize.SMALL;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return next;
        }

        private final void saveFontSize(Context context, FontSize size) {
            AppPreferences.instance.setFontSize(context, size);
        }

        public final float getSizePadding(Context context) {
            FontSize size = this.loadSize(context);
            float padding;
            // The amount grows by 4 per step, from 0 for SMALL up to 8 for LARGE.
            switch(size) {
                case SMALL:
                    padding = 0.0F;
                    break;
                case MEDIUM:
                    padding = 4.0F;
                    break;
                case LARGE:
                    padding = 8.0F;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            return padding;
        }

        private final FontSize loadSize(Context context) {
            FontSize size = AppPreferences.instance.getFontSize(context);
            return size;
        }

        private Companion() {
        }

        public enum FontSize {
            SMALL,
            MEDIUM,
            LARGE;
        }
    }
}
