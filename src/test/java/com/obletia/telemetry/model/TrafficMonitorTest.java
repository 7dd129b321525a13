package com.obletia.telemetry.model;

import static org.junit.Assert.assertEquals;

import com.beltarex.gsmfieldtestlib.TestHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/** TrafficMonitor: rates sampled every 100 ms, reported every second. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {

    @Test
    public void downlinkRates() {
        List<String> reports = new ArrayList<>();
        ShadowTrafficStats.setMobileRxBytes(1000);
        new TrafficMonitor() {
            @Override
            protected void onDownlinkRates(long peak, long average, long bytes, long elapsed) {
                reports.add(Arrays.toString(new long[] {peak, average, bytes, elapsed}));
            }

            @Override
            protected void onUplinkRates(long peak, long average, long bytes, long elapsed) {
                reports.add("UL");
            }
        };
        // First second: the baseline, then 1000 and 500 bytes in two 100 ms samples.
        TestHost.runFor(Duration.ofMillis(100));
        ShadowTrafficStats.setMobileRxBytes(2000);
        TestHost.runFor(Duration.ofMillis(100));
        ShadowTrafficStats.setMobileRxBytes(2500);
        TestHost.runFor(Duration.ofMillis(800));
        // Second second: 2000 bytes in one sample; the peak is smoothed with the previous one.
        ShadowTrafficStats.setMobileRxBytes(4500);
        TestHost.runFor(Duration.ofMillis(1000));
        // Then no traffic: zeros once, then nothing.
        TestHost.runFor(Duration.ofMillis(2000));
        assertEquals(List.of("[80000, 60000, 1500, 200]", "[120000, 160000, 2000, 100]", "[0, 0, 0, 0]"), reports);
    }
}
