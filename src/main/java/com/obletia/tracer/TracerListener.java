/*
 * Callbacks the tracer delivers to its clients. MeasurementTracer forwards probe results, probe
 * starts and traffic rates, but never calls onPosition.
 */
package com.obletia.tracer;

import com.obletia.client.ReleaseInfo;
import com.obletia.location.SmartLocation;

/**
 * Events of the tracer for the service's clients.
 */
public interface TracerListener {

    void onPosition(SmartLocation location);

    void onRelease(ReleaseInfo.ProbeResult reason);

    void onProbeStart();

    void onDownlinkTraffic(long peakRate, long averageRate);

    void onUplinkTraffic(long peakRate, long averageRate);
}
