package com.torvedor.enterprise.android.tbc.chat.c;

/**
 * The idle timeout constant.
 */
public final class IdleTimeout {
    /**
     * Five seconds. Nothing here changes it, so the getter always returns 5000.
     */
    private static long timeoutMillis = 5_000L;

    /**
     * Get the timeout length of idle in milliseconds.
     *
     * @return The timeout length of idle in milliseconds.
     */
    public static long getTimeoutMillis() {
        return timeoutMillis;
    }
}
