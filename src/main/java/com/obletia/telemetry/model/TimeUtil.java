/*
 * Converts milliseconds to whole seconds, rounding up, never below 1.
 */
package com.obletia.telemetry.model;

public final class TimeUtil {
    public static long toSeconds(long durationMs) {
        // Example: 1500 gives 2, while 1000 and 0 give 1.
        return durationMs > 1000 ? (long) Math.ceil(durationMs / 1000.0) : 1;
    }
}
