// Stand-in for the display-metrics part of the unpublished utility library: dp to pixels.
package com.utils.ui.metrics;

import android.content.res.Resources;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
