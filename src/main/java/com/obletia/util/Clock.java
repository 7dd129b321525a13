package com.obletia.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clocks of the engine: wall time for sessions, uptime for durations and rates, elapsed realtime
 * for stopwatches (always > 0 on a running device).
 */
public final class Clock {

    private Clock() {
    }

    public static long wallTime() {
        return System.currentTimeMillis();
    }

    public static long now() {
        return wallTime();
    }

    public static long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * ISO 8601 in UTC, e.g. 0 gives "1970-01-01T00:00:00Z".
     */
    public static String format(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
