/*
 * Records radio measurements while started: phone-state callbacks update a CellTracker subclass,
 * and each session it closes is appended as one UTF-8 JSON line to a file in the app's files dir.
 * The preferences and that file both use the tracer's name. The constructor reads the recording
 * settings from an asset, builds the tracker and wraps it in a TracerSession. The session's
 * enabled flag lets start and stop run only once each. The tracker's probe and traffic events go
 * to the optional listener.
 */
package com.obletia.tracer;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obletia.client.ReleaseInfo.ProbeResult;
import com.obletia.telemetry.model.CellRecord;
import com.obletia.telemetry.model.CellTracker;
import com.obletia.telemetry.model.NetworkModels;
import com.obletia.telemetry.model.ProbeTimer;
import com.obletia.telemetry.model.SampleRecord;
import com.obletia.telemetry.radio.ConfigLookup;
import com.obletia.telemetry.radio.Settings;
import com.obletia.tracer.core.TracerSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Feeds the phone state into a cell tracker while started. Each closed session is appended as one
 * JSON line to the file named after the tracer in the app's files dir.
 */
public final class MeasurementTracer {
    private static final String TAG = "MeasurementTracer";

    /** The recording settings shipped with the app. */
    private static final String CONFIG_ASSET = "obletia_config.json";

    public static final class Limits {
        /** Usage in seconds that stops the engine on battery; below 0 there is no limit. */
        public long maxUsage = -1;
    }

    public TracerListener listener;
    public final Limits limits = new Limits();
    public final Settings settings;
    public final TracerSession session;

    private final Context context;
    private final String name;
    private final TelephonyManager telephonyManager;
    private final Tracker tracker;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // Roaming is stored on every callback, even when the service state itself is
            // unchanged.
            tracker.roaming = serviceState.getRoaming();
            // Time in the new state goes to its own record: out of service, emergency only or the cell.
            if (serviceState.getState() != tracker.serviceState) {
                // The new state is stored before flushCounters and openSession run, so both calls
                // see it.
                tracker.serviceState = serviceState.getState();
                tracker.flushCounters();
                tracker.openSession();
            }
            // Operators and settings are read again on every service-state callback, not only on a
            // change.
            update();
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            tracker.dataState = state;
            tracker.networkType = networkType;
            // Runs after both values are stored, because applyModes reads them from the tracker.
            applyModes();
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            // The cell key and the new record's technology are those of the new cell.
            tracker.networkType = telephonyManager.getNetworkType();
            // Any type that radioType does not list, such as CDMA, becomes Integer.MAX_VALUE, the
            // unknown value of CellKey.
            tracker.radioType = radioType(tracker.networkType);
            // The network and radio type are set before this call so the change already sees the
            // new technology.
            tracker.onCellChanged(location);
        }

        @Override
        public void onCallStateChanged(int state, String number) {
            // callState must be stored first, because applyModes passes it to the record.
            tracker.callState = state;
            applyModes();
            // Each call is one probe: off-hook begins it, idle ends it.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK && !tracker.callProbe.active) {
                // The active check keeps repeated off-hook callbacks from restarting a running
                // probe, and reset clears the previous call's probe before begin. Ringing neither
                // begins nor ends a probe. For example, IDLE, RINGING, OFFHOOK, IDLE gives one
                // begin at OFFHOOK and one end at IDLE.
                tracker.callProbe.reset();
                tracker.callProbe.begin();
            } else if (state == TelephonyManager.CALL_STATE_IDLE && tracker.callProbe.active) {
                tracker.callProbe.end();
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Expiry is checked on every signal callback, even when the guard below then returns.
            tracker.checkSessionExpiry();
            final CellRecord cell = tracker.currentCell;
            // No strengths are read without an attached record, before the tracker is ready, or
            // below Android 11 (API 30).
            if (cell == null || !tracker.isReady() || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }
            // Values the platform does not know are CellInfo.UNAVAILABLE (Integer.MAX_VALUE),
            // which stops the counter.
            for (CellSignalStrength strength : signalStrength.getCellSignalStrengths()) {
                // Each strength in the list feeds the counters of its own technology. Any other
                // kind, such as CDMA, is skipped.
                if (strength instanceof CellSignalStrengthGsm) {
                    cell.gRssi.start(((CellSignalStrengthGsm) strength).getRssi());
                    cell.gBer.start(((CellSignalStrengthGsm) strength).getBitErrorRate());
                } else if (strength instanceof CellSignalStrengthWcdma) {
                    cell.wRscp.start(((CellSignalStrengthWcdma) strength).getRscp());
                    // Ec/No in dB, kept in tenths (wEcio has scale 10)
                    final int ecNo = ((CellSignalStrengthWcdma) strength).getEcNo();
                    // The unavailable marker passes through unscaled, because multiplying
                    // Integer.MAX_VALUE by 10 would overflow into a real-looking value. For
                    // example, an Ec/No of -12 is stored as -120.
                    cell.wEcio.start(ecNo == CellInfo.UNAVAILABLE ? ecNo : ecNo * 10);
                } else if (strength instanceof CellSignalStrengthLte) {
                    final CellSignalStrengthLte lte = (CellSignalStrengthLte) strength;
                    cell.lRsrp.start(lte.getRsrp());
                    cell.lRsrq.start(lte.getRsrq());
                    // The LTE SNR counter takes the platform's RSSNR.
                    cell.lSnr.start(lte.getRssnr());
                    cell.lCqi.start(lte.getCqi());
                }
            }
        }
    };

    public MeasurementTracer(Context context, String name) {
        this.context = context;
        this.name = name;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The preferences file has the same name as the output file written in write.
        this.settings = new Settings(context.getSharedPreferences(name, Context.MODE_PRIVATE));
        final ConfigLookup configLookup = new ConfigLookup();
        try {
            configLookup.read(new JSONObject(readAsset(context, CONFIG_ASSET)));
        } catch (IOException | JSONException e) {
            // Without settings nothing is recorded.
            Log.w(TAG, "no recording settings", e);
        }
        // The tracker is built even when reading the settings failed, and then gets the empty
        // lookup.
        this.tracker = new Tracker(this.settings, configLookup, this.telephonyManager);
        this.tracker.callProbe.connectivity = new ProbeTimer.Connectivity() {
            @Override
            public boolean isActive() {
                // The probe counts data as active only while the last data-connection callback
                // reported DATA_CONNECTED. Before the first callback, dataState is whatever value
                // the tracker starts with.
                return tracker.dataState == TelephonyManager.DATA_CONNECTED;
            }
        };
        this.session = new TracerSession(this.tracker);
    }

    /**
     * Does nothing while already started.
     */
    public void start() {
        // A second start while enabled would otherwise register the listener and reschedule the
        // timers again.
        if (this.session.enabled) {
            return;
        }
        this.session.enabled = true;
        // reschedule drops any pending tick of each timer and posts a new one after that timer's
        // stored delay.
        this.tracker.throughputMonitor.sampleTimer.reschedule();
        this.tracker.throughputMonitor.rateTimer.reschedule();
        // Operators and settings are read before listening, so the first callbacks already find
        // them.
        update();
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_CELL_LOCATION
                | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Closes the open session and stops every timer of the tracker.
     */
    public void stop() {
        if (!this.session.enabled) {
            return;
        }
        // The listener is removed first, so no callback can open a new session after closeSession.
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        this.tracker.closeSession();
        this.tracker.tickTimer.cancel();
        this.tracker.throughputMonitor.sampleTimer.stop();
        this.tracker.throughputMonitor.rateTimer.stop();
        // Cleared last, so start can run again after stop.
        this.session.enabled = false;
    }

    /**
     * Re-reads the operators (SIM and network) and looks up the recording settings again.
     */
    public void update() {
        // Both operators come from the platform as one combined string of MCC followed by MNC.
        this.tracker.homeOperator.parseCombined(this.telephonyManager.getSimOperator());
        this.tracker.networkOperator.parseCombined(this.telephonyManager.getNetworkOperator());
        this.tracker.refreshConfig(true);
    }

    /**
     * The attached record's running technology and call and data state switch to the phone's, as
     * openSession starts them for that kind of record: both for a cell, the state alone when only
     * emergency calls are possible.
     */
    private void applyModes() {
        final CellRecord cell = this.tracker.currentCell;
        if (cell == null || !this.tracker.isReady()) {
            return;
        }
        if (this.tracker.serviceState == ServiceState.STATE_IN_SERVICE) {
            // The running technology only changes in service. Out of service, neither counter is
            // touched.
            cell.type.start(this.tracker.networkType);
        }
        if (this.tracker.serviceState == ServiceState.STATE_IN_SERVICE
                || this.tracker.serviceState == ServiceState.STATE_EMERGENCY_ONLY) {
            cell.state.applyMode(this.tracker.callState, this.tracker.dataState);
        }
    }

    private void write(SampleRecord record) {
        // The file is reopened in append mode and closed for every record. A failed write is
        // logged and the record is dropped.
        final File file = new File(this.context.getFilesDir(), this.name);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(record.toJson().toString() + "\n");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "record not written", e);
        }
    }

    private static String readAsset(Context context, String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            // The loop ends when read returns -1 at the end of the asset.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after all are collected, so a multi-byte UTF-8 character
            // split across two reads stays whole.
            return out.toString("UTF-8");
        }
    }

    /**
     * The platform network type as the radio technology of NetworkModels.RadioTypeCodec.
     */
    private static int radioType(int networkType) {
        // For example, NETWORK_TYPE_HSPAP gives UMTS and NETWORK_TYPE_EDGE gives GSM. TD-SCDMA
        // also counts as UMTS. Every unlisted type, including unknown, gives Integer.MAX_VALUE.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkModels.RadioTypeCodec.GSM;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkModels.RadioTypeCodec.UMTS;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkModels.RadioTypeCodec.LTE;
            default:
                return Integer.MAX_VALUE;
        }
    }

    /**
     * Hands closed sessions to the file and the tracker's events to the listener.
     */
    private final class Tracker extends CellTracker {

        Tracker(Settings settings, ConfigLookup configLookup, TelephonyManager telephonyManager) {
            super(settings, configLookup, telephonyManager);
        }

        @Override
        public void onSessionClosed(SampleRecord sampleRecord) {
            // Each closed session is written at once, on the thread that closed it.
            write(sampleRecord);
        }

        @Override
        public void onProbeResult(ProbeResult probeResult) {
            // The listener may be unset, and then the event is dropped. Probe results reach the
            // listener as onRelease.
            if (listener != null) {
                listener.onRelease(probeResult);
            }
        }

        @Override
        public void onProbeStart() {
            if (listener != null) {
                listener.onProbeStart();
            }
        }

        @Override
        public void onDownlinkTraffic(long peakRate, long averageRate) {
            if (listener != null) {
                listener.onDownlinkTraffic(peakRate, averageRate);
            }
        }

        @Override
        public void onUplinkTraffic(long peakRate, long averageRate) {
            if (listener != null) {
                listener.onUplinkTraffic(peakRate, averageRate);
            }
        }
    }
}
