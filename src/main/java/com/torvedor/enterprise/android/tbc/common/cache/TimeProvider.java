package com.torvedor.enterprise.android.tbc.common.cache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The clock the app reads, and the parsing of the server's date strings.
 */
public final class TimeProvider {

    public static final TimeProvider INSTANCE = new TimeProvider();

    private TimeProvider() {
    }

    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Seconds since the epoch, the unit of the reading history's lastViewDate.
     */
    public final long currentUnixTime() {
        return currentTimeMillis() / 1000L;
    }

    public final Date now() {
        return new Date(currentTimeMillis());
    }

    /**
     * A server date is either milliseconds since the epoch or an ISO 8601 UTC time such as
     * "2019-05-01T10:00:00Z"; anything else gives the fallback.
     */
    public final Date parse(String value, Date fallback) {
        try {
            return new Date(Long.parseLong(value.trim()));
        } catch (NumberFormatException notMillis) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value.trim());
            } catch (ParseException e) {
                return fallback;
            }
        }
    }
}
