package com.torvedor.enterprise.android.tbc.common.utils.ui.color;

public final class HexShorthandKt {
    /**
     * Moves the trailing alpha byte of "#RRGGBBAA" to the front, giving "#AARRGGBB".
     */
    public static final String toArgb(String str) {
        // Only nine-character strings starting with "#" are rotated; "#RRGGBB" and anything else
        // pass through unchanged.
        if (str.length() != 9 || !str.startsWith("#")) {
            return str;
        }
        String substring = str.substring(7, 9);
        // Example: "#11223344" becomes "#44112233".
        return "#" + substring + str.substring(1, 7);
    }

    /**
     * Moves the leading alpha byte of "#AARRGGBB" to the end, giving "#RRGGBBAA".
     */
    public static final String toRgba(String str) {
        if (str.length() != 9 || !str.startsWith("#")) {
            return str;
        }
        String substring = str.substring(1, 3);
        // Example: "#44112233" becomes "#11223344".
        return "#" + str.substring(3) + substring;
    }
}
