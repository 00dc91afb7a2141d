package com.torvedor.enterprise.android.tbc.common.cache;

/**
 * Progress of a count towards a target, in percent.
 */
public final class PercentCalculator {

    private PercentCalculator() {
    }

    /**
     * Returns null when the target is not above zero. With remaining set, the percent still
     * missing to reach the target is returned, e.g. 30 of 100 gives 70; otherwise the percent
     * reached, 30.
     */
    public static Double computeProgressPercent(int current, int target, boolean remaining) {
        if (target <= 0) {
            return null;
        }
        double reached = current * 100.0 / target;
        return remaining ? 100.0 - reached : reached;
    }
}
