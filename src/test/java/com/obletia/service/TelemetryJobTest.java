package com.obletia.service;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.service.CCMService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

/** J20: CCMService runs the telemetry engine, which writes a sample record per closed session. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryJobTest {

    @Test
    public void serviceRunsEngineAndRecordsTheCell() throws Exception {
        TestHost.grantPermissions();
        TestHost.hostTelemetryService();
        ShadowTelephonyManager phone = shadowOf(app().getSystemService(TelephonyManager.class));
        phone.setSimOperator("25001");
        phone.setNetworkOperator("25002");

        ServiceController<CCMService> service = Robolectric.buildService(CCMService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneStateListener engine = phone.getListener();
        assertTrue(engine.getClass().getName().startsWith("com.obletia."));

        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        engine.onServiceStateChanged(inService);
        engine.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(321, 0x0012345A);
        engine.onCellLocationChanged(cell);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix(55.75, 37.61));
        TestHost.runFor(Duration.ofSeconds(2));

        File out = new File(app().getFilesDir(), "com.obletia.service.meastracer");
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(1, lines.size());
        JSONObject record = new JSONObject(lines.get(0));
        assertEquals("250", record.getString("HMCC"));
        JSONObject measured = record.getJSONArray("SMPL_MEAS").getJSONObject(0);
        assertEquals("25002.4660.90", measured.getString("ID"));
        assertEquals("02", measured.getString("MNC"));
        assertEquals("LTE", measured.getString("NET"));
        assertEquals("321", measured.getString("TAC"));
        // Two seconds on the cell: LTE, a data session, a GPS fix of 25 m (step 30), visible.
        assertEquals("2", measured.getJSONObject("TYPE").getString("LTE"));
        assertEquals("2", measured.getJSONObject("STATE").getString("SESSION"));
        assertEquals("2", measured.getJSONObject("QPOS_GPS").getString("30"));
        assertEquals("2", measured.getString("VIS"));

        // The engine is stopped: its listener is off and a far fix records nothing more.
        assertTrue(phone.getListener() == engine && phone.getEventFlags() == PhoneStateListener.LISTEN_NONE);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix(56.75, 37.61));
        TestHost.runFor(Duration.ofSeconds(2));
        assertEquals(1, Files.readAllLines(out.toPath()).size());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(25);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
