package com.obletia.tracer.core;

import com.obletia.telemetry.model.CellTracker;

/**
 * The tracer's tracker; the location, feedback and measurement paths use it only while enabled.
 */
public final class TracerSession {
    public boolean enabled;
    public final CellTracker cellTracker;

    public TracerSession(CellTracker cellTracker) {
        this.cellTracker = cellTracker;
    }
}
