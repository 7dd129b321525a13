/*
 * Measures mobile throughput from TrafficStats byte counters with two timers started in the
 * constructor. sampleTimer turns each counter delta into a bits-per-second rate and folds it into
 * the direction's running mean, peak, byte and time totals. rateTimer hands those interval values
 * to the subclass, with the peak smoothed against the previous interval, and then resets them.
 * Downlink and uplink run the same steps on separate Direction state. After an active interval, an
 * interval with no samples sends one all-zero report, and nothing more is sent until traffic
 * resumes.
 */
package com.obletia.telemetry.model;

import android.net.TrafficStats;

import com.obletia.util.Clock;
import com.obletia.util.PeriodicTask;

public abstract class TrafficMonitor {
    public final PeriodicTask sampleTimer;
    public final PeriodicTask rateTimer;
    public final Direction uplink;
    public final Direction downlink;
    public boolean running;

    protected abstract void onDownlinkRates(long peakRate, long averageRate, long bytesTotal, long elapsedTotal);

    protected abstract void onUplinkRates(long peakRate, long averageRate, long bytesTotal, long elapsedTotal);

    public TrafficMonitor() {
        this.uplink = new Direction();
        this.downlink = new Direction();
        this.running = false;
        this.downlink.name = "DL";
        this.downlink.listener = new RateListener() {
            @Override
            public final void onRates(long peakRate, long averageRate, long bytesTotal, long elapsedTotal) {
                TrafficMonitor.this.onDownlinkRates(peakRate, averageRate, bytesTotal, elapsedTotal);
            }
        };
        this.uplink.name = "UL";
        this.uplink.listener = new RateListener() {
            @Override
            public final void onRates(long peakRate, long averageRate, long bytesTotal, long elapsedTotal) {
                TrafficMonitor.this.onUplinkRates(peakRate, averageRate, bytesTotal, elapsedTotal);
            }
        };
        this.sampleTimer = new PeriodicTask() {
            @Override
            public final void onTick() {
                Direction downlink = TrafficMonitor.this.downlink;
                // A zero reading is skipped and leaves the previous baseline in place.
                long totalBytes = TrafficStats.getMobileRxBytes();
                if (totalBytes != 0) {
                    long timeDelta = Clock.uptimeMillis() - downlink.lastTime;
                    long bytesDelta = totalBytes - downlink.lastBytes;
                    // The first reading only sets the baseline, and a counter that did not grow
                    // adds nothing but still moves the baseline.
                    if (downlink.lastTime != 0 && downlink.lastBytes != 0 && timeDelta > 0 && bytesDelta > 0) {
                        downlink.bytesTotal += bytesDelta;
                        downlink.elapsedTotal += timeDelta;
                        // bits per second
                        downlink.rate = (8000 * bytesDelta) / timeDelta;
                        // Running mean example: after two samples averaging 60000, a rate of 90000
                        // gives (120000 + 90000) / 3 = 70000.
                        downlink.averageRate = ((downlink.averageRate * downlink.sampleCount) + downlink.rate) / (downlink.sampleCount + 1);
                        downlink.peakRate = downlink.peakRate < downlink.rate ? downlink.rate : downlink.peakRate;
                        downlink.sampleCount++;
                    }
                    downlink.lastTime = Clock.uptimeMillis();
                    downlink.lastBytes = totalBytes;
                }
                // Uplink repeats the same steps on the transmit counter.
                Direction uplink = TrafficMonitor.this.uplink;
                long totalTxBytes = TrafficStats.getMobileTxBytes();
                if (totalTxBytes != 0) {
                    long timeDelta = Clock.uptimeMillis() - uplink.lastTime;
                    long bytesDelta = totalTxBytes - uplink.lastBytes;
                    if (uplink.lastTime != 0 && uplink.lastBytes != 0 && timeDelta > 0 && bytesDelta > 0) {
                        uplink.bytesTotal += bytesDelta;
                        uplink.elapsedTotal += timeDelta;
                        uplink.rate = (8000 * bytesDelta) / timeDelta;
                        uplink.averageRate = ((uplink.averageRate * uplink.sampleCount) + uplink.rate) / (uplink.sampleCount + 1);
                        uplink.peakRate = uplink.peakRate < uplink.rate ? uplink.rate : uplink.peakRate;
                        uplink.sampleCount++;
                    }
                    uplink.lastTime = Clock.uptimeMillis();
                    uplink.lastBytes = totalTxBytes;
                }
                reschedule();
            }
        };
        this.sampleTimer.start(100);
        this.rateTimer = new PeriodicTask() {
            @Override
            public final void onTick() {
                Direction downlink = TrafficMonitor.this.downlink;
                // With no samples, zeros are reported once if the last interval had traffic, and
                // nothing is reported after that.
                if (downlink.sampleCount <= 0) {
                    if (downlink.hasPrevious) {
                        downlink.hasPrevious = false;
                        downlink.listener.onRates(0, 0, 0, 0);
                    }
                    // Passing false keeps lastPeak and smoothedRate for the next active interval.
                    downlink.resetRates(false);
                } else {
                    downlink.hasPrevious = true;
                    long currentPeak = downlink.peakRate;
                    // Report a peak smoothed against the previous interval's value
                    if (downlink.smoothedRate > 0) {
                        if (downlink.lastPeak < downlink.peakRate) {
                            downlink.smoothedRate = (downlink.smoothedRate + downlink.peakRate) / 2;
                        }
                        downlink.peakRate = downlink.smoothedRate;
                    } else {
                        // The first active interval since a history reset reports its raw peak and
                        // seeds the smoothing.
                        downlink.smoothedRate = downlink.peakRate;
                    }
                    // The raw peak is kept before peakRate is overwritten, so the next rise is
                    // judged against real peaks.
                    downlink.lastPeak = currentPeak;
                    downlink.listener.onRates(downlink.peakRate, downlink.averageRate, downlink.bytesTotal, downlink.elapsedTotal);
                    downlink.resetRates(false);
                }
                // Uplink follows the same reporting and smoothing steps.
                Direction uplink = TrafficMonitor.this.uplink;
                if (uplink.sampleCount <= 0) {
                    if (uplink.hasPrevious) {
                        uplink.hasPrevious = false;
                        uplink.listener.onRates(0, 0, 0, 0);
                    }
                    uplink.resetRates(false);
                } else {
                    uplink.hasPrevious = true;
                    long currentPeak = uplink.peakRate;
                    if (uplink.smoothedRate > 0) {
                        if (uplink.lastPeak < uplink.peakRate) {
                            uplink.smoothedRate = (uplink.smoothedRate + uplink.peakRate) / 2;
                        }
                        uplink.peakRate = uplink.smoothedRate;
                    } else {
                        uplink.smoothedRate = uplink.peakRate;
                    }
                    uplink.lastPeak = currentPeak;
                    uplink.listener.onRates(uplink.peakRate, uplink.averageRate, uplink.bytesTotal, uplink.elapsedTotal);
                    uplink.resetRates(false);
                }
                reschedule();
            }
        };
        this.rateTimer.start(1000);
    }

    private interface RateListener {
        void onRates(long peakRate, long averageRate, long bytesTotal, long elapsedTotal);
    }

    /**
     * Per-direction state: a baseline (lastTime, lastBytes) kept across intervals, interval values
     * cleared after each report, and smoothing history (lastPeak, smoothedRate).
     */
    private final class Direction {
        RateListener listener;
        String name;
        long sampleCount;
        long rate;
        long lastTime;
        long lastBytes;
        long lastPeak;
        long peakRate;
        long averageRate;
        long smoothedRate;
        long elapsedTotal;
        long bytesTotal;
        boolean hasPrevious;

        Direction() {
            reset();
        }

        /**
         * Clears the baseline and all history.
         */
        public final void reset() {
            this.hasPrevious = false;
            this.lastTime = 0;
            this.lastBytes = 0;
            resetRates(true);
        }

        /**
         * Clears the interval values; clearHistory true also clears the smoothing history.
         */
        final void resetRates(boolean clearHistory) {
            this.bytesTotal = 0;
            this.elapsedTotal = 0;
            this.rate = 0;
            this.sampleCount = 0;
            this.averageRate = 0;
            this.peakRate = 0;
            this.lastPeak = clearHistory ? 0 : this.lastPeak;
            this.smoothedRate = clearHistory ? 0 : this.smoothedRate;
        }
    }
}
