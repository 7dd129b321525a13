/*
 * Builds one SampleRecord with one cell, sets each kind of counter, advances the simulated clock,
 * and checks the JSON from toJson: timestamps in UTC, operator codes split into MCC and MNC, and
 * each counter written as text or left out. Worked durations show that seconds are rounded: 1.5 s
 * gives 2 and 2.5 s gives 3.
 */
package com.obletia.telemetry.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.beltarex.gsmfieldtestlib.TestHost;
import com.obletia.client.ReleaseInfo.FeedbackType;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SampleRecord.toJson and the encodings of its counters. */
@RunWith(RobolectricTestRunner.class)
public class SampleRecordTest {

    @Test
    public void encodings() throws Exception {
        SampleRecord record = new SampleRecord();
        record.smplStart = 0;
        // 900 000 ms is 15 minutes, hence the end 1970-01-01T00:15:00Z.
        record.smplEnd = 900_000;
        // 25001 is expected as HMCC "250" and HMNC "01".
        record.homeOperator.parseCombined("25001");
        CellRecord cell = new CellRecord("25001.77.1234");
        cell.operator.parseCombined("25001");
        record.cells.put(cell.cellId, cell);

        // NullableInt: set values as text, unset ones left out.
        cell.net.set(NetworkModels.RadioTypeCodec.UMTS);
        cell.cid.set(1234);
        // Integer.MAX_VALUE counts as unset: RNC is absent from the JSON.
        cell.rnc.set(Integer.MAX_VALUE);
        // SumInt: the sum as text; nothing added (or only rejected values) left out.
        cell.callStart.add(1);
        cell.callStart.add(2);
        // A 0 is such a rejected value, so DATA_DLV is absent.
        cell.dataDlv.add(0);
        // CountMap: counts by key, feedback keys by type name.
        cell.fbDnld.increment(2048);
        cell.fbDnld.increment(2048);
        // Stored by code, but written under the type name CALL_DROPPED.
        cell.fb.increment(FeedbackType.CALL_DROPPED.getCode());
        // DurationMap: whole seconds per key, scaled keys, rounded keys, the running interval.
        cell.wEcio.start(-105);
        // Expected in the JSON as key "200" with 3000 ms as "3".
        cell.dataDlrUsr.add(150_000, 3000);
        // Mode (1, 2) is written as "CALL+SESSION"; applyMode(0, 0) 1.5 s later ends it, and no
        // key for (0, 0) appears.
        cell.state.applyMode(1, 2);
        TestHost.runFor(Duration.ofMillis(1500));
        cell.wEcio.stop();
        cell.state.applyMode(0, 0);
        // 13 is TelephonyManager.NETWORK_TYPE_LTE; this interval is never stopped, yet its 2.5 s
        // are written as 3.
        cell.type.start(13);
        TestHost.runFor(Duration.ofMillis(2500));

        JSONObject json = record.toJson();
        assertEquals("1970-01-01T00:00:00Z 1970-01-01T00:15:00Z 250 01",
                json.getString("SMPL_START") + " " + json.getString("SMPL_END") + " " + json.getString("HMCC") + " " + json.getString("HMNC"));
        JSONObject c = json.getJSONArray("SMPL_MEAS").getJSONObject(0);
        assertEquals("UMTS", c.get("NET"));
        assertEquals("1234", c.get("CID"));
        assertEquals("3", c.get("CALL_START"));
        // LOSS, ROAMING and VIS were never set.
        assertFalse(c.has("RNC") || c.has("DATA_DLV") || c.has("LOSS") || c.has("ROAMING") || c.has("VIS"));
        assertEquals("{\"2048\":\"2\"}", c.getJSONObject("FB_DNLD").toString());
        assertEquals("{\"CALL_DROPPED\":\"1\"}", c.getJSONObject("FB").toString());
        assertEquals("{\"-10.5\":\"2\"}", c.getJSONObject("W_ECIO").toString());
        assertEquals("{\"200\":\"3\"}", c.getJSONObject("DATA_DLR_USR").toString());
        assertEquals("{\"CALL+SESSION\":\"2\"}", c.getJSONObject("STATE").toString());
        assertEquals("{\"LTE\":\"3\"}", c.getJSONObject("TYPE").toString());
    }
}
