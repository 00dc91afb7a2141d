package com.torvedor.enterprise.android.tbc.common.cache;

import java.util.Locale;

/**
 * Shows a length of time given in milliseconds as minutes and seconds, e.g. 65000 as "1:05".
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(long durationMillis) {
        long totalSeconds = Math.max(0L, durationMillis) / 1000L;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60L, totalSeconds % 60L);
    }
}
