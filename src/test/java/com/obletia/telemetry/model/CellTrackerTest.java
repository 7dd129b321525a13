/*
 * Tests CellTracker directly through an anonymous subclass that collects each record passed to
 * onSessionClosed and ignores the probe and traffic callbacks. Setup maps the pattern "250.*" to a
 * 60 s sample period, sets home operator 25001 and network operator 25002, loads the config, marks
 * the tracker in service and gives it a GPS location. One test covers how sessions are aligned,
 * expire and end when no config matches; the other covers the cell keys and JSON fields per radio
 * technology.
 */
package com.obletia.telemetry.model;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.obletia.client.ReleaseInfo.ProbeResult;
import com.obletia.location.LocationSource;
import com.obletia.location.SmartLocation;
import com.obletia.telemetry.radio.ConfigLookup;
import com.obletia.telemetry.radio.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sessions and cell keys of the CellTracker. */
@RunWith(RobolectricTestRunner.class)
public class CellTrackerTest {
    /**
     * One-minute sample period: sessions are expected to start on a multiple of it and last
     * exactly this long.
     */
    private static final long PERIOD = 60_000;
    /**
     * Closed records in the order the tracker hands them over.
     */
    private final List<SampleRecord> closed = new ArrayList<>();
    private CellTracker tracker;

    @Before
    public void setUp() {
        ConfigLookup lookup = new ConfigLookup();
        ConfigLookup.CellConfig config = new ConfigLookup.CellConfig();
        config.samplePeriod = PERIOD;
        // "250.*" matches home operator 25001; the later switch to 26201 matches no pattern.
        lookup.patternMatches.put("250.*", config);
        tracker = new CellTracker(new Settings(app().getSharedPreferences("t", Context.MODE_PRIVATE)), lookup,
                app().getSystemService(TelephonyManager.class)) {
            @Override public void onSessionClosed(SampleRecord record) { closed.add(record); }
            @Override public void onProbeResult(ProbeResult result) {}
            @Override public void onProbeStart() {}
            @Override public void onDownlinkTraffic(long peak, long average) {}
            @Override public void onUplinkTraffic(long peak, long average) {}
        };
        tracker.homeOperator.parseCombined("25001");
        tracker.networkOperator.parseCombined("25002");
        // Called after the operators are set, since the lookup is done with them.
        tracker.refreshConfig(true);
        // 0 is ServiceState.STATE_IN_SERVICE.
        tracker.serviceState = 0;
        Location fix = new Location("gps");
        fix.setTime(System.currentTimeMillis());
        tracker.location.set(new SmartLocation(fix, LocationSource.Provider.GPS));
    }

    @Test
    public void sessionsAlignExpireAndEndWithTheConfig() {
        long before = System.currentTimeMillis();
        tracker.openSession();
        SampleRecord first = tracker.activeSession;
        // For example, a clock at 125 000 ms gives a session from 120 000 to 180 000 ms.
        assertEquals(0, first.smplStart % PERIOD);
        assertEquals(PERIOD, first.smplEnd - first.smplStart);
        assertTrue(first.smplStart <= before && before < first.smplEnd);

        // The end reached closes the session and opens the next; so does a clock moved back.
        first.smplEnd = System.currentTimeMillis();
        tracker.checkSessionExpiry();
        assertEquals(List.of(first), closed);
        SampleRecord second = tracker.activeSession;
        assertNotSame(first, second);
        // A start in the future stands for a clock set back, which must close the session too.
        second.smplStart = System.currentTimeMillis() + PERIOD;
        tracker.checkSessionExpiry();
        assertEquals(List.of(first, second), closed);

        // A home operator no pattern matches closes the session, and none opens.
        tracker.homeOperator.parseCombined("26201");
        // The refresh alone closes the active session (the third one); openSession then opens
        // nothing.
        tracker.refreshConfig(true);
        assertEquals(3, closed.size());
        tracker.openSession();
        assertNull(tracker.activeSession);
    }

    @Test
    public void cellKeysPerTechnology() throws Exception {
        GsmCellLocation cell = new GsmCellLocation();
        // Worked keys for 0x01A2B3C4: GSM uses the low 16 bits 0xB3C4 = 46020 with LAC 321; UMTS
        // uses the high bits 0x01A2 = 418 as RNC; LTE splits 27440068 = 107187 * 256 + 196 into
        // eNB 107187 and cell 196.
        cell.setLacAndCid(321, 0x01A2B3C4);
        // PSC 7 is expected as PSC for UMTS, as PCI for LTE, and not at all for GSM.
        cell.setPsc(7);
        tracker.radioType = NetworkModels.RadioTypeCodec.GSM;
        tracker.onCellChanged(cell);
        assertEquals("25002.321.46020", tracker.currentCell.cellId);
        tracker.radioType = NetworkModels.RadioTypeCodec.UMTS;
        tracker.onCellChanged(cell);
        assertEquals("25002.418.46020", tracker.currentCell.cellId);
        tracker.radioType = NetworkModels.RadioTypeCodec.LTE;
        tracker.onCellChanged(cell);
        assertEquals("25002.107187.196", tracker.currentCell.cellId);

        // Without the area id there is no key and no current cell.
        GsmCellLocation noLac = new GsmCellLocation();
        noLac.setLacAndCid(-1, 1234);
        tracker.radioType = NetworkModels.RadioTypeCodec.GSM;
        tracker.onCellChanged(noLac);
        assertNull(tracker.currentCell);

        // The closed record holds the three keyed cells; the cell without LAC added none.
        tracker.closeSession();
        JSONArray cells = closed.get(0).toJson().getJSONArray("SMPL_MEAS");
        assertEquals(3, cells.length());
        for (int i = 0; i < cells.length(); i++) {
            JSONObject c = cells.getJSONObject(i);
            String id = c.getString("ID");
            if (id.equals("25002.321.46020")) {
                assertEquals("GSM 321 46020", c.getString("NET") + " " + c.getString("LAC") + " " + c.getString("CID"));
                // GSM cells carry neither PSC nor RNC.
                assertFalse(c.has("PSC") || c.has("RNC"));
            } else if (id.equals("25002.418.46020")) {
                assertEquals("UMTS 418 321 7", c.getString("NET") + " " + c.getString("RNC") + " " + c.getString("LAC") + " " + c.getString("PSC"));
            } else {
                assertEquals("LTE 107187 196 321 7", c.getString("NET") + " " + c.getString("ENB") + " " + c.getString("CID")
                        + " " + c.getString("TAC") + " " + c.getString("PCI"));
                // LTE cells give the area as TAC, so no LAC, and the 7 as PCI, not PSC.
                assertFalse(c.has("LAC") || c.has("PSC"));
            }
        }
    }
}
