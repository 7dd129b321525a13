/*
 * Starts CCMService under Robolectric, takes the PhoneStateListener it registers on the shadow
 * TelephonyManager as the engine, and drives that listener with telephony callbacks and simulated
 * GPS fixes while TestHost.runFor advances the clock. Each test continues from the state the
 * @Before method leaves: in service, LTE, data connected, on cell 321/0x0012345A with a 25 m fix,
 * two seconds elapsed. Each test then destroys the service and drains the main looper before
 * reading the output file. Every line of that file is parsed as one JSON record whose SMPL_MEAS
 * array holds per-cell objects, each with an ID.
 */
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
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

/** CCMService runs the telemetry engine, which writes a sample record per closed session. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryJobTest {
    /**
     * Output file read back by the tests; each line is parsed as one JSON record.
     */
    private final File out = new File(app().getFilesDir(), "com.obletia.service.meastracer");
    private ShadowTelephonyManager phone;
    private ServiceController<CCMService> service;
    private PhoneStateListener engine;

    /** The service runs the engine, in service on LTE cell A with a GPS fix, for two seconds. */
    @Before
    public void startOnLteCell() {
        TestHost.grantPermissions();
        TestHost.hostTelemetryService();
        // The shadow is kept so the tests can set the operators and network type and read back the
        // registered listener and its event flags.
        phone = shadowOf(app().getSystemService(TelephonyManager.class));
        // SIM operator 25001 is what the records report as HMCC "250"; network operator 25002
        // becomes the prefix of every cell ID and the MNC "02".
        phone.setSimOperator("25001");
        phone.setNetworkOperator("25002");

        service = Robolectric.buildService(CCMService.class).create();
        // The listener is read only after the main looper has run, so a registration done through
        // posted work is included.
        shadowOf(Looper.getMainLooper()).idle();
        engine = phone.getListener();
        // Guards against reading some other listener: the one registered must be the app's own
        // engine class.
        assertTrue(engine.getClass().getName().startsWith("com.obletia."));

        serviceState(ServiceState.STATE_IN_SERVICE);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // A connected data link is what the records show as the SESSION state.
        engine.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        // The expected ID 25002.4660.90 follows from this cid: 0x0012345A = 1193050 = 4660 * 256 +
        // 90, so eNB 4660 and cell 90, with 321 as TAC.
        engine.onCellLocationChanged(cell(321, 0x0012345A));
        // The fix's 25 m accuracy is what shows up under the QPOS_GPS key "30".
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix(55.75, 37.61));
        // These two seconds are the 2 expected by every counter in the first test.
        TestHost.runFor(Duration.ofSeconds(2));
    }

    @Test
    public void serviceRunsEngineAndRecordsTheCell() throws Exception {
        // Destroying the service closes the session, and only then is the single record expected
        // in the file.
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
        // A fix one degree further north, then two more seconds: if the engine still ran, these
        // would add counts or a record.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix(56.75, 37.61));
        TestHost.runFor(Duration.ofSeconds(2));
        assertEquals(1, Files.readAllLines(out.toPath()).size());
    }

    /**
     * A call and a spell without data on A, then a hand-over to GSM cell B reported location
     * first: each keeps its own state and technology, and time out of service goes to its own
     * record.
     */
    @Test
    public void handOverAndTimeOutOfServiceGoToTheirOwnRecords() throws Exception {
        // Trace on cell A: 5 s in a call (CALL+SESSION 5), 1 s idle with data (SESSION), 7 s
        // without data, 1 s with data again; with the 2 s of setup that is 16 s visible and
        // SESSION 2 + 1 + 1 = 4.
        engine.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        TestHost.runFor(Duration.ofSeconds(5));
        engine.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        TestHost.runFor(Duration.ofSeconds(1));
        engine.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        TestHost.runFor(Duration.ofSeconds(7));
        engine.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        TestHost.runFor(Duration.ofSeconds(1));
        // The network type is changed before the cell change is reported, so cell B is recorded as
        // EDGE while A keeps LTE.
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        engine.onCellLocationChanged(cell(77, 1234));
        engine.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_EDGE);
        TestHost.runFor(Duration.ofSeconds(3));
        // The 60 s out of service are expected under the separate ID $OUT_OF_SERVICE$, not on cell
        // B.
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        TestHost.runFor(Duration.ofSeconds(60));
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> visible = new TreeMap<>();
        Map<String, JSONObject> records = new TreeMap<>();
        for (String line : Files.readAllLines(out.toPath())) {
            JSONArray cells = new JSONObject(line).getJSONArray("SMPL_MEAS");
            for (int i = 0; i < cells.length(); i++) {
                records.put(cells.getJSONObject(i).getString("ID"), cells.getJSONObject(i));
                // merge joins values with "+" when an ID appears in more than one line, so the
                // plain numbers asserted below also check that each ID is in one record only.
                visible.merge(cells.getJSONObject(i).getString("ID"), cells.getJSONObject(i).getString("VIS"), (a, b) -> a + "+" + b);
            }
        }
        assertEquals(Map.of("$OUT_OF_SERVICE$", "60", "25002.4660.90", "16", "25002.77.1234", "3"), visible);
        // The 7 s without data have no STATE key at all; they count only toward VIS.
        assertEquals("{\"SESSION\":\"4\",\"CALL+SESSION\":\"5\"}", records.get("25002.4660.90").getString("STATE"));
        assertEquals("{\"LTE\":\"16\"}", records.get("25002.4660.90").getString("TYPE"));
        assertEquals("{\"EDGE\":\"3\"}", records.get("25002.77.1234").getString("TYPE"));
    }

    /** A hand-over during a call counts out on the cell left and in on the cell reached. */
    @Test
    public void handOverDuringACallIsCountedOnBothCells() throws Exception {
        // The call starts and the hand-over follows with no time elapsed, so only the hand-over
        // counters tell the two cells apart.
        engine.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        engine.onCellLocationChanged(cell(77, 1234));
        TestHost.runFor(Duration.ofSeconds(1));
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray cells = new JSONObject(Files.readAllLines(out.toPath()).get(0)).getJSONArray("SMPL_MEAS");
        Map<String, String> handOvers = new TreeMap<>();
        for (int i = 0; i < cells.length(); i++) {
            // optString gives "" for a missing key, so "1/" means out only and "/1" means in only.
            handOvers.put(cells.getJSONObject(i).getString("ID"), cells.getJSONObject(i).optString("CALL_HO_OUT") + "/" + cells.getJSONObject(i).optString("CALL_HO_IN"));
        }
        assertEquals(Map.of("25002.4660.90", "1/", "25002.77.1234", "/1"), handOvers);
    }

    /**
     * Sends the engine a ServiceState with nothing set but its state.
     */
    private void serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        engine.onServiceStateChanged(serviceState);
    }

    private static GsmCellLocation cell(int lac, int cid) {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        return cell;
    }

    /**
     * Accuracy 25 m puts the fix in the "30" step; both timestamps come from the current simulated
     * clocks, so the fix is dated at the moment it is sent.
     */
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
