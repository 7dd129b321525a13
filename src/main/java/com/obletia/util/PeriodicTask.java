package com.obletia.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot tick on the creating thread's looper; the subclass re-arms it. A subclass overrides
 * run() to replace the whole tick, or onTick(), which the default run() calls.
 */
public class PeriodicTask implements Runnable {
    private final Handler handler;
    private final Runnable tick;
    private boolean pending;
    protected long delay;

    public PeriodicTask() {
        this.handler = new Handler(Looper.myLooper());
        this.tick = new Runnable() {
            @Override
            public void run() {
                pending = false;
                PeriodicTask.this.run();
            }
        };
    }

    @Override
    public void run() {
        onTick();
    }

    public void onTick() {
    }

    /**
     * Drops a pending tick and posts one after ms.
     */
    public final void schedule(long ms) {
        this.delay = ms;
        this.handler.removeCallbacks(this.tick);
        this.handler.postDelayed(this.tick, ms);
        this.pending = true;
    }

    public final void setDelay(long ms) {
        this.delay = ms;
    }

    public final void start() {
        schedule(this.delay);
    }

    public final void start(long ms) {
        schedule(ms);
    }

    public final void reschedule() {
        schedule(this.delay);
    }

    /**
     * Starts only when no tick is pending, so a pending tick keeps its time.
     */
    public final void restart() {
        if (!this.pending) {
            start();
        }
    }

    public final void stop() {
        this.handler.removeCallbacks(this.tick);
        this.pending = false;
    }

    public final void cancel() {
        stop();
    }
}
