/*
 * Resolves a color resource to a '#'-prefixed hex string through the companion's single method.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.color;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Class for color extensions
 *
 */

public final class ColorHex {

    public static final ColorHexCompanion Companion = new ColorHexCompanion();

    public static final class ColorHexCompanion {
        private ColorHexCompanion() {}

        public final String colorToHex(Context context, int colorRes) {
            // toHexString omits leading zeros, so opaque colors give eight AARRGGBB digits but
            // 0x00FF0000 gives '#ff0000'.
            return "#" + Integer.toHexString(ContextCompat.getColor(context, colorRes));
        }
    }
}
