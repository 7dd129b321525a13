/*
 * Groups radio measurements per cell into sample sessions whose windows are aligned to the matched
 * config's sample period. Telephony state arrives through the public fields and through
 * refreshConfig and onCellChanged, and the call probe and traffic monitor feed counters into
 * currentCell via their callbacks and recordTraffic. Each entry point calls checkSessionExpiry
 * first, so a session whose window has passed is closed and handed to onSessionClosed before new
 * data is counted. Counting needs isReady, and starting a session also needs a valid location fix.
 * The int state fields start at Integer.MAX_VALUE, which matches no ServiceState constant.
 */
package com.obletia.telemetry.model;

import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.identity.device.util.IdGenerator;
import com.obletia.util.Clock;
import com.obletia.util.PeriodicTask;
import com.obletia.telemetry.radio.ConfigLookup;
import com.obletia.telemetry.radio.Settings;
import com.obletia.location.SmartLocation;
import com.obletia.client.ReleaseInfo.ProbeResult;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class CellTracker {
    private final String deviceModel;
    public final String sdkTag;
    public final TelephonyManager telephonyManager;
    private final ConfigLookup configLookup;
    /**
     * Null between sessions; openSession creates it, and closeSession hands it to onSessionClosed
     * and then clears it.
     */
    public SampleRecord activeSession;
    public final OperatorKey homeOperator;
    public final OperatorKey networkOperator;
    public boolean roaming;
    /**
     * Compared with ServiceState constants to choose which record openSession attaches; call
     * counting and cell-change attachment happen only at STATE_IN_SERVICE.
     */
    public int serviceState;
    public int networkType;
    public int radioType;
    public int callState;
    public int dataState;
    public final SmartLocation location;
    public final CellState cellState;
    public final String deviceId;
    public final PeriodicTask tickTimer;
    public final Settings settings;
    public final ProbeTimer callProbe;
    public final TrafficMonitor throughputMonitor;
    /**
     * Written only by refreshConfig(true); its samplePeriod fixes each session's length.
     */
    public ConfigLookup.CellConfig matchedConfig;
    /**
     * The record that counters go to; null when no cell is attached, and flushCounters stops its
     * timers before detaching it.
     */
    public CellRecord currentCell;
    /**
     * Cached result of the last config match, read by isReady.
     */
    public boolean configMatched;

    public CellTracker(Settings settings, ConfigLookup configLookup, TelephonyManager telephonyManager) {
        this.configMatched = false;
        this.roaming = false;
        this.deviceModel = Build.MODEL;
        this.homeOperator = new OperatorKey();
        this.networkOperator = new OperatorKey();
        this.serviceState = Integer.MAX_VALUE;
        this.networkType = Integer.MAX_VALUE;
        this.radioType = Integer.MAX_VALUE;
        this.callState = Integer.MAX_VALUE;
        this.dataState = Integer.MAX_VALUE;
        this.location = new SmartLocation();
        this.cellState = new CellState();
        this.deviceId = IdGenerator.deviceId();
        this.sdkTag = "ANDROID_" + Build.VERSION.SDK_INT;
        this.telephonyManager = telephonyManager;
        this.settings = settings;
        this.configLookup = configLookup;
        // Fires when the session window ends, so the session rolls over even if no other event
        // arrives.
        this.tickTimer = new PeriodicTask() {
            @Override
            public final void onTick() {
                CellTracker.this.checkSessionExpiry();
            }
        };
        // Both callbacks check session expiry before counting, so each count lands in the session
        // whose window holds the current time.
        this.callProbe = new ProbeTimer() {
            @Override
            protected final void onBegin() {
                CellTracker tracker = CellTracker.this;
                tracker.checkSessionExpiry();
                // Call starts are counted only in service with a current cell.
                // The subclass is still notified below when the count is skipped.
                if (tracker.currentCell != null && tracker.isReady() && tracker.serviceState == ServiceState.STATE_IN_SERVICE) {
                    tracker.currentCell.callStart.add(1);
                }
                CellTracker.this.onProbeStart();
            }

            @Override
            protected final void onEnd(ProbeResult result) {
                CellTracker tracker = CellTracker.this;
                tracker.checkSessionExpiry();
                if (tracker.currentCell != null && tracker.isReady() && tracker.serviceState == ServiceState.STATE_IN_SERVICE) {
                    tracker.currentCell.callEnd.add(1);
                    // A dropped result also adds to callDropSys on top of callEnd.
                    if (result.isDrop()) {
                        tracker.currentCell.callDropSys.add(1);
                    }
                }
                CellTracker.this.onProbeResult(result);
            }
        };
        // Direction code 1 marks downlink and 2 marks uplink in recordTraffic; the subclass hook
        // runs before the counters are updated.
        this.throughputMonitor = new TrafficMonitor() {
            @Override
            protected final void onDownlinkRates(long peakRate, long averageRate, long bytesTotal, long elapsedTotal) {
                CellTracker.this.onDownlinkTraffic(peakRate, averageRate);
                CellTracker.this.recordTraffic(1, peakRate, averageRate, bytesTotal, elapsedTotal);
            }

            @Override
            protected final void onUplinkRates(long peakRate, long averageRate, long bytesTotal, long elapsedTotal) {
                CellTracker.this.onUplinkTraffic(peakRate, averageRate);
                CellTracker.this.recordTraffic(2, peakRate, averageRate, bytesTotal, elapsedTotal);
            }
        };
    }

    /**
     * Rolls the session over when the wall clock leaves its window. With no session it does
     * nothing, so the first session comes from openSession. Example with samplePeriod 60000: a
     * session for [120000, 180000) closes at now 180000 and openSession creates [180000, 240000);
     * at now 150000 the tick is rescheduled 30000 ms ahead.
     */
    public final void checkSessionExpiry() {
        if (this.activeSession == null) {
            return;
        }
        long now = Clock.wallTime();
        if (this.activeSession != null && now >= this.activeSession.smplEnd) {
            closeSession();
        }
        // A wall clock set back before the window start also ends the session, so data from the
        // earlier time is not filed in the later window.
        if (this.activeSession != null && now < this.activeSession.smplStart) {
            closeSession();
        }
        if (this.activeSession != null) {
            this.tickTimer.schedule(this.activeSession.smplEnd - now);
        } else {
            openSession();
        }
    }

    /**
     * With configChanged the config is looked up again from the home operator: exact entry first,
     * then the first matching pattern. An invalid home operator leaves no config. Without
     * configChanged the previous match is kept. Losing readiness closes the session, and the
     * record goes to onSessionClosed.
     */
    public final void refreshConfig(boolean configChanged) {
        // Runs before matchedConfig changes, so an expiring session is closed under the config it
        // was opened with.
        checkSessionExpiry();
        if (configChanged) {
            ConfigLookup.CellConfig config = null;
            if (this.homeOperator.isValid()) {
                String key = this.homeOperator.toCombined();
                config = this.configLookup.exactMatches.get(key);
                if (config == null) {
                    // No exact entry: take the first pattern that matches the key
                    Iterator<Map.Entry<String, ConfigLookup.CellConfig>> iterator = this.configLookup.patternMatches.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ConfigLookup.CellConfig> entry = iterator.next();
                        // Pattern.matches needs the whole key to match the regex; when several
                        // patterns match, the iteration order of patternMatches decides the
                        // winner.
                        if (Pattern.matches(entry.getKey(), key)) {
                            config = entry.getValue();
                            break;
                        }
                    }
                }
            }
            this.matchedConfig = config;
        }
        // Recomputed even when the config was kept, from whatever matchedConfig now holds.
        this.configMatched = this.matchedConfig != null;
        if (!isReady()) {
            closeSession();
        }
    }

    /**
     * Decodes the new cell identity into cellState.key and updates the probe's technology flags.
     * When ready and in service, it moves counting from the old cell to the new one. Outside
     * service, or when not ready, currentCell stays attached and its timers keep running.
     */
    public final void onCellChanged(CellLocation location) {
        checkSessionExpiry();
        // The decoding below branches on the key's technology, taken from radioType.
        this.cellState.setTechnology(this.radioType);
        CellState cellState = this.cellState;
        // Fields not filled below stay unset, so no value from the previous cell carries over.
        cellState.key.reset();
        cellState.location = location;
        if (cellState.location instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellState.location;
            int cellId = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            int psc = gsmCellLocation.getPsc();
            // GsmCellLocation reports -1 for an unknown value, which leaves the key field unset.
            if (cellId != -1) {
                // The long cell id also carries the RNC (UMTS) or eNodeB (LTE) id
                if (cellState.key.isGsm()) {
                    cellState.key.cid = 65535 & cellId;
                }
                // Example: cellId 0x0123ABCD on UMTS gives cid 0xABCD (43981) and rnc 0x0123
                // (291).
                if (cellState.key.isUmts()) {
                    cellState.key.cid = 65535 & cellId;
                    cellState.key.rnc = 65535 & (cellId >> 16);
                }
                // Example: cellId 0x0ABCDE05 on LTE gives cid 5 from the low 8 bits and enb
                // 0xABCDE (703710) from the next 20 bits.
                if (cellState.key.isLte()) {
                    cellState.key.cid = 255 & cellId;
                    cellState.key.enb = (cellId >> 8) & 1048575;
                }
            }
            // LTE keeps the area code as tac, and other technologies keep it as lac.
            if (lac != -1) {
                if (cellState.key.isLte()) {
                    cellState.key.tac = lac;
                } else {
                    cellState.key.lac = lac;
                }
            }
            // The same PSC field carries the PCI on LTE; a GSM key gets neither.
            if (psc != -1) {
                if (cellState.key.isUmts()) {
                    cellState.key.psc = psc;
                }
                if (cellState.key.isLte()) {
                    cellState.key.pci = psc;
                }
            }
        }
        ProbeTimer probeTimer = this.callProbe;
        // During a probe, a move to UMTS or LTE sets hadUmtsOrLte, and a later GSM cell sets
        // downgraded. end() then reports FAILURE_DOWNGRADE unless an earlier failure applies.
        if (probeTimer.active) {
            if (cellState.key.isGsm() && probeTimer.hadUmtsOrLte) {
                probeTimer.downgraded = true;
            }
            if (cellState.key.isUmts()) {
                probeTimer.hadUmtsOrLte = true;
            }
            if (cellState.key.isLte()) {
                probeTimer.hadUmtsOrLte = true;
            }
        }
        // The previous cell's timers are stopped before the new cell is attached, so time is not
        // credited to the wrong cell. The handover out is counted on it first, during a probe only.
        if (this.matchedConfig != null && isReady() && this.serviceState == ServiceState.STATE_IN_SERVICE) {
            if (this.currentCell != null && this.callProbe.active) {
                this.currentCell.callHoOut.add(1);
            }
            // flushCounters clears currentCell, so openSession does not count the handover out a
            // second time.
            flushCounters();
            openSession();
        }
    }

    /**
     * Direction 1 is downlink and 2 is uplink, as passed by throughputMonitor. Nothing is recorded
     * without a current cell or readiness, or when elapsedTotal is 0, which is what the monitor
     * sends after an interval with no samples.
     */
    public final void recordTraffic(int direction, long peakRate, long averageRate, long bytesTotal, long elapsedTotal) {
        checkSessionExpiry();
        if (this.currentCell == null || !isReady()) {
            return;
        }
        if (elapsedTotal > 0) {
            if (direction == 1) {
                this.currentCell.dataDlv.add((int) bytesTotal);
                this.currentCell.dataDlrUsr.add((int) averageRate, elapsedTotal);
                // The peak is recorded only above a per-technology threshold in bits per second:
                // 16384 for GSM, 131072 for UMTS and 262144 for LTE, halved for uplink. Example:
                // an LTE downlink peak of 200000 skips dataDlrMax, while dataDlrUsr still gets the
                // average.
                if (this.cellState.key.isGsm() && peakRate > 16384 || this.cellState.key.isUmts() && peakRate > 131072 || this.cellState.key.isLte() && peakRate > 262144) {
                    this.currentCell.dataDlrMax.add((int) peakRate, elapsedTotal);
                }
            }
            if (direction == 2) {
                this.currentCell.dataUlv.add((int) bytesTotal);
                this.currentCell.dataUlrUsr.add((int) averageRate, elapsedTotal);
                if (this.cellState.key.isGsm() && peakRate > 8192 || this.cellState.key.isUmts() && peakRate > 65536 || this.cellState.key.isLte() && peakRate > 131072) {
                    this.currentCell.dataUlrMax.add((int) peakRate, elapsedTotal);
                }
            }
        }
    }

    /**
     * Receives the finished session after its counters are stopped; activeSession is cleared once
     * this returns.
     */
    public abstract void onSessionClosed(SampleRecord sampleRecord);

    /**
     * Called after the call-end counters for the result are updated or skipped.
     */
    public abstract void onProbeResult(ProbeResult probeResult);

    /**
     * Called after the call-start count, whether or not it was counted.
     */
    public abstract void onProbeStart();

    public abstract void onDownlinkTraffic(long peakRate, long averageRate);

    public abstract void onUplinkTraffic(long peakRate, long averageRate);

    /**
     * All three must hold: a matched config and valid home and network operators.
     */
    public final boolean isReady() {
        return this.configMatched && this.homeOperator.isValid() && this.networkOperator.isValid();
    }

    /**
     * Creates a session when none exists and a location fix is present. It then attaches
     * currentCell by serviceState: in service uses a real cell, out of service uses the
     * out-of-service record, emergency only uses the emergency-only record. Any other value leaves
     * currentCell as it was.
     */
    public final void openSession() {
        // Nothing is opened or attached while not ready, which also guarantees matchedConfig is
        // set for the period math below.
        if (!isReady()) {
            return;
        }
        // Without a location fix no session starts, and the null check that follows then returns.
        if (this.activeSession == null && this.location.isValid()) {
            long now = Clock.wallTime();
            // Sessions are aligned to multiples of the configured sample period
            long smplStart = now - now % this.matchedConfig.samplePeriod;
            long smplEnd = this.matchedConfig.samplePeriod + smplStart;
            this.activeSession = new SampleRecord();
            this.activeSession.terminalId = this.settings.terminalId;
            this.activeSession.userData = this.settings.userData;
            this.activeSession.homeOperator.copyFrom(this.homeOperator);
            this.activeSession.device = this.deviceId;
            this.activeSession.model = this.deviceModel;
            this.activeSession.os = this.sdkTag;
            this.activeSession.smplStart = smplStart;
            this.activeSession.smplEnd = smplEnd;
            this.activeSession.smplLat = this.location.getLatitude();
            this.activeSession.smplLon = this.location.getLongitude();
            this.activeSession.homeOperator.copyFrom(this.homeOperator);
            this.tickTimer.schedule(this.activeSession.smplEnd - now);
            // Any cell attached earlier belonged to the closed session, so it is dropped before
            // the new one is chosen.
            this.currentCell = null;
        }
        if (this.activeSession == null) {
            return;
        }
        if (this.serviceState == ServiceState.STATE_IN_SERVICE) {
            // Re-attaching during a call counts a handover out of the cell currently attached.
            if (this.currentCell != null && this.callProbe.active) {
                this.currentCell.callHoOut.add(1);
            }
            OperatorKey operator = this.networkOperator;
            CellKey cellKey = this.cellState.key;
            String cellId = null;
            // The id joins the network operator's combined string with the area or node id and the
            // cell id; for the UMTS example above, that is the operator string followed by
            // ".291.43981".
            if (cellKey.isGsm() && (cellKey.lac != Integer.MAX_VALUE && cellKey.cid != Integer.MAX_VALUE)) {
                cellId = operator.toCombined() + "." + cellKey.lac + "." + cellKey.cid;
            } else if (cellKey.isUmts() && (cellKey.rnc != Integer.MAX_VALUE && cellKey.cid != Integer.MAX_VALUE)) {
                cellId = operator.toCombined() + "." + cellKey.rnc + "." + cellKey.cid;
            } else if (cellKey.isLte() && (cellKey.enb != Integer.MAX_VALUE && cellKey.cid != Integer.MAX_VALUE)) {
                cellId = operator.toCombined() + "." + cellKey.enb + "." + cellKey.cid;
            }
            // An incomplete key attaches no cell and skips the location sampling below.
            if (cellId == null) {
                this.currentCell = null;
                return;
            }
            ProbeTimer probeTimer = this.callProbe;
            // During a call the probe is labelled with the latest cell id.
            if (probeTimer.active) {
                probeTimer.label = cellId;
            }
            // Reusing the record lets repeat visits within one session add to the same counters.
            this.currentCell = this.activeSession.cells.get(cellId);
            if (this.currentCell == null) {
                this.currentCell = new CellRecord(cellId);
                this.currentCell.roaming = this.roaming;
                this.currentCell.operator.copyFrom(this.networkOperator);
                this.currentCell.cid.set(this.cellState.key.cid);
                this.currentCell.rnc.set(this.cellState.key.rnc);
                this.currentCell.enb.set(this.cellState.key.enb);
                this.currentCell.lac.set(this.cellState.key.lac);
                this.currentCell.tac.set(this.cellState.key.tac);
                this.currentCell.psc.set(this.cellState.key.psc);
                this.currentCell.pci.set(this.cellState.key.pci);
                this.activeSession.cells.put(cellId, this.currentCell);
            }
            // Radio type is refreshed on each attach, while the identity fields are set only when
            // the record is created.
            this.currentCell.net.set(this.radioType);
            this.currentCell.visibility.start();
            this.currentCell.type.start(this.networkType);
            this.currentCell.state.applyMode(this.callState, this.dataState);
            // Counts the handover into this cell during a call.
            if (this.callProbe.active) {
                this.currentCell.callHoIn.add(1);
            }
        }
        // All out-of-service time in a session shares one record under a fixed key, and the call
        // and data mode are not applied to it.
        if (this.serviceState == ServiceState.STATE_OUT_OF_SERVICE) {
            this.currentCell = this.activeSession.cells.get("$OUT_OF_SERVICE$");
            if (this.currentCell == null) {
                this.currentCell = new CellRecord("$OUT_OF_SERVICE$");
                this.currentCell.operator.copyFrom(this.networkOperator);
                this.activeSession.cells.put("$OUT_OF_SERVICE$", this.currentCell);
            }
            this.currentCell.visibility.start();
        }
        // Emergency-only time likewise shares one record, but that record does get the call and
        // data mode.
        if (this.serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
            this.currentCell = this.activeSession.cells.get("$EMERGENCY_ONLY$");
            if (this.currentCell == null) {
                this.currentCell = new CellRecord("$EMERGENCY_ONLY$");
                this.currentCell.operator.copyFrom(this.networkOperator);
                this.activeSession.cells.put("$EMERGENCY_ONLY$", this.currentCell);
            }
            this.currentCell.visibility.start();
            this.currentCell.state.applyMode(this.callState, this.dataState);
        }
        // Location samplers run on whichever record is attached, in any of the three states.
        if (this.currentCell != null) {
            this.currentCell.speed.onSample(this.location);
            this.currentCell.qposNet.onSample(this.location);
            this.currentCell.qposGps.onSample(this.location);
        }
    }

    /**
     * Stops every timer and sampler on the attached record and detaches it; the record stays in
     * the session's cell map.
     */
    public final void flushCounters() {
        if (this.currentCell != null) {
            CellRecord cellRecord = this.currentCell;
            cellRecord.speed.stop();
            cellRecord.qposNet.stop();
            cellRecord.qposGps.stop();
            // Stopwatch has no stop method, so the running interval is credited here in rounded-up
            // seconds, and startedAt is set to -1 to mark it stopped.
            Stopwatch stopwatch = cellRecord.visibility;
            if (stopwatch.isRunning()) {
                stopwatch.accumulated += stopwatch.elapsedSeconds();
            }
            stopwatch.startedAt = -1;
            cellRecord.type.stop();
            cellRecord.state.stop();
            cellRecord.dataDlrMax.stop();
            cellRecord.dataDlrUsr.stop();
            cellRecord.dataUlrMax.stop();
            cellRecord.dataUlrUsr.stop();
            cellRecord.gRssi.stop();
            cellRecord.gBer.stop();
            cellRecord.wRscp.stop();
            cellRecord.wEcio.stop();
            cellRecord.lRsrp.stop();
            cellRecord.lRsrq.stop();
            cellRecord.lSnr.stop();
            cellRecord.lCqi.stop();
            cellRecord.adjwPsc.stop();
            cellRecord.adjlPci.stop();
            this.currentCell = null;
        }
    }

    /**
     * Flushing first credits running timers before the record is handed out, and with no session
     * only the flush happens. tickTimer is cancelled so it cannot fire for the closed session.
     */
    public final void closeSession() {
        flushCounters();
        if (this.activeSession != null) {
            this.tickTimer.cancel();
            onSessionClosed(this.activeSession);
            this.activeSession = null;
        }
    }
}
