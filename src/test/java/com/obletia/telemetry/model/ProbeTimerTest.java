/*
 * Runs ProbeTimer probes through a subclass that keeps each result from onEnd, and checks which
 * result comes out when several failure flags are set. The cases assume the check order length,
 * dropped service, pending too long, low quality, downgrade.
 */
package com.obletia.telemetry.model;

import static org.junit.Assert.assertEquals;

import com.beltarex.gsmfieldtestlib.TestHost;
import com.obletia.client.ReleaseInfo.ProbeResult;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How ProbeTimer classifies a probe: the first failure that applies decides. */
@RunWith(RobolectricTestRunner.class)
public class ProbeTimerTest {
    private ProbeResult last;
    private final ProbeTimer timer = new ProbeTimer() {
        @Override protected void onBegin() {}
        @Override protected void onEnd(ProbeResult result) { last = result; }
    };

    /**
     * Each case starts with reset and begin; the flags set by during hold from the start, then the
     * clock runs before end.
     */
    private ProbeResult probe(long seconds, Consumer<ProbeTimer> during) {
        timer.reset();
        timer.begin();
        during.accept(timer);
        TestHost.runFor(Duration.ofSeconds(seconds));
        timer.end();
        return last;
    }

    @Test
    public void classification() {
        // The same dropped service gives TOO_SHORT at 5 s and DROP_SERVICE at 6 s, so a 5 s probe
        // counts as too short.
        assertEquals(ProbeResult.FAILURE_TOO_SHORT, probe(5, t -> t.serviceDropped = true));
        assertEquals(ProbeResult.FAILURE_DROP_SERVICE, probe(6, t -> { t.serviceDropped = true; t.lowQuality = true; }));
        // Pending from the start lasts the full 6 s, which counts as a failure and outranks the
        // downgrade.
        assertEquals(ProbeResult.FAILURE_DROP_QUALITY, probe(6, t -> { t.markPending(); t.downgraded = true; }));
        assertEquals(ProbeResult.FAILURE_BAD_QUALITY, probe(6, t -> { t.lowQuality = true; t.downgraded = true; }));
        assertEquals(ProbeResult.FAILURE_DOWNGRADE, probe(6, t -> t.downgraded = true));
        assertEquals(ProbeResult.NORMAL, probe(6, t -> {}));

        // A pending state shorter than 5 s is no failure.
        timer.reset();
        timer.begin();
        TestHost.runFor(Duration.ofSeconds(4));
        // Pending set after 4 s lasts only 4 s until end.
        timer.markPending();
        TestHost.runFor(Duration.ofSeconds(4));
        timer.end();
        assertEquals(ProbeResult.NORMAL, last);
    }
}
