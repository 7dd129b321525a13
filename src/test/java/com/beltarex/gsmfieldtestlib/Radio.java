package com.beltarex.gsmfieldtestlib;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestlib.util.SimStateDetector;
import com.beltarex.gsmfieldtestlib.util.ThreadHelper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * The phone's radio and GPS as the app meets them on a phone, through Robolectric's telephony and
 * location shadows, and the main screen started as the launcher starts it.
 */
public final class Radio {
    private Radio() {}

    public static ShadowTelephonyManager telephony() {
        return shadowOf(app().getSystemService(TelephonyManager.class));
    }

    /**
     * A phone with a SIM in slot 0, in a fresh process (the SIM detector's once-per-process answer is dropped):
     * the launcher opens the main screen, and with every permission granted the toggle asks for the measuring service.
     */
    public static ActivityController<CCMMainActivity> launch() {
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        ReflectionHelpers.setStaticField(SimStateDetector.class, "instance", null);
        TestHost.grantPermissions();
        TestHost.hostTelemetryService();
        ActivityController<CCMMainActivity> main = Robolectric.buildActivity(CCMMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        TestHost.runFor(Duration.ofMillis(100));
        return main;
    }

    /** The service the toggle asked for, created and started by the system. */
    @SuppressWarnings("unchecked")
    public static ServiceController<Service> startService() throws Exception {
        List<ServiceController<? extends Service>> started = TestHost.startRequestedServices();
        return (ServiceController<Service>) started.get(0);
    }

    public static void serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        telephony().setServiceState(serviceState);
    }

    /** Registered on a GSM cell: signal strength, then the cell location (each a phone-state callback). */
    public static void gsm(int cid, int lac, int rssiDbm) {
        telephony().setNetworkOperator("25001");
        telephony().setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        telephony().setAllCellInfo(Collections.emptyList());
        telephony().setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssiDbm).setBer(0).build())).build());
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        telephony().setCellLocation(location);
    }

    /** Registered on a CDMA base station: signal strength, then the cell location. */
    public static void cdma(int baseStationId, int dbm) {
        telephony().setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
        telephony().setAllCellInfo(Collections.emptyList());
        CellSignalStrength signal = ReflectionHelpers.callConstructor(CellSignalStrengthCdma.class,
                ClassParameter.from(int.class, dbm), ClassParameter.from(int.class, -60), ClassParameter.from(int.class, dbm),
                ClassParameter.from(int.class, -60), ClassParameter.from(int.class, 8));
        telephony().setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(signal)).build());
        CdmaCellLocation location = new CdmaCellLocation();
        location.setCellLocationData(baseStationId, 0, 0, 7, 8);
        telephony().setCellLocation(location);
    }

    /** Registered on an LTE cell, reported as cell info. */
    public static void lte(int ci, int tac, int rsrp) {
        telephony().setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        List<CellInfo> cells = Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("250").setMnc("01").setCi(ci).setTac(tac).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).setRsrp(rsrp).build())
                .build());
        telephony().setAllCellInfo(cells);
    }

    /** Five seconds on (the app's update interval), a GPS fix reaches the app's location listener. */
    public static void fix(double latitude, double longitude, float accuracy) {
        TestHost.runFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        TestHost.runFor(Duration.ofMillis(10));
    }

    /** Waits until the app's background writes are done. */
    public static void settle() throws Exception {
        ThreadHelper.backgroundExecutor.submit(() -> { }).get();
    }
}
