/*
 * Shortens numbers above 1000 to a scaled value plus a suffix string from resources. formatValue
 * picks plain or abbreviated output, and abbreviate moves one suffix up on each recursion while
 * the scaled value reaches 1000.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.value;

import android.content.Context;

import com.tbcstory.app.android.R;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Helper for abbreviating large numbers
 *
 */

public final class NumberAbbreviator {
    public static final String formatValue(BigDecimal bigDecimal, Context context) {
        // The comparison is strict, so 1000 itself prints as '1000'.
        if (bigDecimal.compareTo(new BigDecimal("1000")) == 1) {
            return abbreviate(bigDecimal.doubleValue(), 0, context);
        } else {
            String plain = bigDecimal.toString();
            return plain;
        }
    }

    private static String abbreviate(double value, int unitIndex, Context context) {
        List<String> suffixes = Arrays.asList(context.getString(R.string.common_num_abbv_k), context.getString(R.string.common_num_abbv_m), context.getString(R.string.common_num_abbv_b), context.getString(R.string.common_num_abbv_t));
        // Divides by a thousand, truncated to one decimal place
        double scaled = (long) value / 100 / 10.0;
        boolean isWhole = 10 * scaled % 10 == 0.0;
        // One decimal is kept only below 10 and when it is nonzero: 1299 gives 1.2 plus the first
        // suffix, 2000 gives 2, and 15300 gives 15. For 1500000 the scaled value is 1500.0, which
        // recurses to 1.5 with the second suffix.
        return scaled < 1000.0d ? new StringBuilder().append((!(scaled > 99.9d) && !isWhole && (isWhole || !(scaled > 9.99d))) ? String.valueOf(scaled) : Integer.valueOf(((int) scaled) * 10 / 10)).append("").append(suffixes.get(unitIndex)).toString() : abbreviate(scaled, unitIndex + 1, context);
    }
}
