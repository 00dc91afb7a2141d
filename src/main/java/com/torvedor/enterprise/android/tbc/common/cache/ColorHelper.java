/*
 * Replaces a colour's alpha byte. Alpha is clamped to 0..1, scaled by 255 and truncated, so 0.5
 * gives 127 (0x7F), placed above the colour's low 24 bits.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

public final class ColorHelper {

    public static ColorHelper INSTANCE = null;

    private ColorHelper() {
        INSTANCE = this;
    }

    public final int applyAlpha(int color, float alpha) {
        float clampedAlpha = alpha;
        if (alpha < 0) {
            clampedAlpha = 0.0F;
        }

        alpha = clampedAlpha;
        if (clampedAlpha > 1) {
            alpha = 1.0F;
        }

        return ((int) (alpha * (float) 255) << 24 | color & 16777215);
    }

    static {
        new ColorHelper();
    }
}
