/*
 * Holds accumulated seconds plus one running span measured from startedAt with
 * Clock.elapsedRealtime; a startedAt of 0 or less means stopped. There is no stop method:
 * CellTracker.flushCounters adds elapsedSeconds to accumulated and sets startedAt to -1.
 */
package com.obletia.telemetry.model;

import com.obletia.util.Clock;

public class Stopwatch {
    public long accumulated;
    public long startedAt;

    public Stopwatch() {
        this.accumulated = 0;
        this.startedAt = -1;
    }

    public final void start() {
        // A second start keeps the original start time.
        if (isRunning()) {
            return;
        }
        this.startedAt = Clock.elapsedRealtime();
    }

    public final boolean isRunning() {
        return this.startedAt > 0;
    }

    public static long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception ex) {
            // Returns MAX_VALUE, the unset marker, when the text is not a long.
            return Integer.MAX_VALUE;
        }
    }

    final long elapsedSeconds() {
        return isRunning() ? TimeUtil.toSeconds(Clock.elapsedRealtime() - this.startedAt) : 0;
    }

    /**
     * Includes the running span without stopping it.
     */
    public final long total() {
        return this.accumulated + elapsedSeconds();
    }

    /**
     * Sets the accumulated seconds and stops the stopwatch.
     */
    public final void reset(long accumulated) {
        this.accumulated = accumulated;
        this.startedAt = -1;
    }
}
