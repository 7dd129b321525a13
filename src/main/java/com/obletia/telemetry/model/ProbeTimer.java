/*
 * Times one probe at a time between begin and end, collects failure flags while it runs, and
 * classifies the outcome at end before passing it to onEnd. Flags come from outside and from
 * pending checks: CellTracker sets hadUmtsOrLte and downgraded on cell changes and writes label,
 * while checkPendingTimeout sets lowQuality. begin does not clear the flags; only reset does. All
 * times come from Clock.uptimeMillis.
 */
package com.obletia.telemetry.model;

import com.obletia.util.Clock;
import com.obletia.client.ReleaseInfo.ProbeResult;

public abstract class ProbeTimer {
    public long endTime;
    public boolean active;
    public long startTime;
    public ProbeResult result;
    public String label;
    public long pendingSince;
    public boolean lowQuality;
    public boolean downgraded;
    public boolean serviceDropped;
    public boolean hadUmtsOrLte;
    public boolean feedbackClaimed;
    public int lastStatus;
    /**
     * Tells whether connectivity is active; set by the owner of the tracker.
     */
    public Connectivity connectivity;

    public interface Connectivity {
        boolean isActive();
    }

    public ProbeTimer() {
        this.lastStatus = -1;
        reset();
    }

    /**
     * Returns true only when no probe is active, feedbackClaimed is clear, and the last end was
     * under 30000 ms ago. A claim sets feedbackClaimed, which blocks later claims until reset().
     */
    public final boolean claimFeedback(boolean claim) {
        if (this.active) {
            return false;
        }
        if (this.feedbackClaimed) {
            return false;
        }
        // Passing false checks the window without taking the claim.
        this.feedbackClaimed = claim;
        // Example: an end at 100000 and now 125000 give 25000, which is under 30000, so the result
        // is true.
        return Clock.uptimeMillis() - this.endTime < 30000L;
    }

    public final void reset() {
        this.active = false;
        this.startTime = 0;
        this.endTime = 0;
        this.result = ProbeResult.NORMAL;
        this.label = "";
        this.pendingSince = 0;
        this.lowQuality = false;
        this.serviceDropped = false;
        this.hadUmtsOrLte = false;
        this.downgraded = false;
        this.feedbackClaimed = false;
    }

    protected abstract void onBegin();

    protected abstract void onEnd(ProbeResult result);

    public final void begin() {
        this.active = true;
        this.startTime = Clock.uptimeMillis();
        this.endTime = 0;
        onBegin();
    }

    // The first failure that applies decides the result
    public final void end() {
        // Runs first because it may set lowQuality; a pending state of 5000 ms or more therefore
        // reports FAILURE_DROP_QUALITY, which is checked before FAILURE_BAD_QUALITY.
        boolean hadPending = checkPendingTimeout();
        long duration = Clock.uptimeMillis() - this.startTime;
        this.active = false;
        this.endTime = Clock.uptimeMillis();
        this.result = ProbeResult.NORMAL;
        // Example: a 4000 ms probe is FAILURE_TOO_SHORT whatever flags are set.
        if (duration <= 5000) {
            this.result = ProbeResult.FAILURE_TOO_SHORT;
        }
        if (this.result == ProbeResult.NORMAL && this.serviceDropped) {
            this.result = ProbeResult.FAILURE_DROP_SERVICE;
        }
        if (this.result == ProbeResult.NORMAL && hadPending) {
            this.result = ProbeResult.FAILURE_DROP_QUALITY;
        }
        if (this.result == ProbeResult.NORMAL && this.lowQuality) {
            this.result = ProbeResult.FAILURE_BAD_QUALITY;
        }
        if (this.result == ProbeResult.NORMAL && this.downgraded) {
            this.result = ProbeResult.FAILURE_DOWNGRADE;
        }
        onEnd(this.result);
    }

    public final void markPending() {
        // Keeps the earliest pending time until checkPendingTimeout clears it.
        if (this.pendingSince != 0) {
            return;
        }
        this.pendingSince = Clock.uptimeMillis();
    }

    /**
     * Clears the pending time; only a pending span of 5000 ms or more sets lowQuality and returns
     * true.
     */
    public final boolean checkPendingTimeout() {
        if (this.pendingSince == 0) {
            return false;
        }
        long duration = Clock.uptimeMillis() - this.pendingSince;
        this.pendingSince = 0;
        if (duration >= 5000) {
            this.lowQuality = true;
            return true;
        }
        return false;
    }
}
