/*
 * Gathers one sample's device metadata, time span, position, home operator and a map of CellRecord
 * entries. toJson flattens all of it into one JSON object, with the cells as an array under
 * SMPL_MEAS. For each cell, toJson writes a few fixed keys directly and then makes one writeTo
 * call per accumulator, which decides what it writes. VIS is computed here from the Stopwatch
 * fields.
 */
package com.obletia.telemetry.model;

import java.util.HashMap;

import com.obletia.util.Clock;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Основная структура для хранения статистики:
 * - метаданные устройства;
 * - пользовательские данные;
 * - соты, по которым собрана статистика.
 */
public final class SampleRecord {
    /**
     * Keyed by String. toJson iterates only the values and writes each cell's own cellId, so the
     * map key is not serialised.
     */
    public final HashMap<String, CellRecord> cells = new HashMap<String, CellRecord>();
    public final NetworkModels.OperatorId homeOperator = new NetworkModels.OperatorId();
    public String terminalId;
    public String userData;
    public String device;
    public String model;
    public String os;
    public long smplStart;
    public long smplEnd;
    public double smplLat;
    public double smplLon;

    public SampleRecord() {
    }

    /**
     * Формирует JSON-представление выборки.
     *
     * @return JSONObject
     * @throws JSONException
     */
    public final JSONObject toJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        // The payload carries the constant format number 7 under VERSION.
        jsonObject.put("VERSION", 7);
        jsonObject.put("TERMINAL_ID", terminalId);
        // In org.json, put with a null value removes the key, so any metadata field left null is
        // simply absent from the output.
        jsonObject.put("USER_DATA", userData);
        jsonObject.put("DEVICE", device);
        jsonObject.put("MODEL", model);
        jsonObject.put("OS", os);

        // Start and end times are turned into strings through Clock.format before being stored.
        jsonObject.put("SMPL_START", Clock.format(smplStart));
        jsonObject.put("SMPL_END", Clock.format(smplEnd));

        jsonObject.put("SMPL_LAT", smplLat);
        jsonObject.put("SMPL_LON", smplLon);

        // Read straight from the package-private fields, so missing parts are dropped by put
        // rather than written as nulls.
        jsonObject.put("HMCC", homeOperator.mcc);
        jsonObject.put("HMNC", homeOperator.mnc);

        JSONArray smplMeas = new JSONArray();

        JSONObject cellJson;
        // HashMap iteration order is unspecified, so the order of cells in SMPL_MEAS can differ
        // between calls.
        for (CellRecord cell : cells.values()) {
            cellJson = new JSONObject();
            cellJson.put("ID", cell.cellId);
            cellJson.put("MCC", cell.operator.mcc);
            cellJson.put("MNC", cell.operator.mnc);

            // ROAMING is written only when true. A reader must treat its absence as false.
            if (cell.roaming) {
                cellJson.put("ROAMING", true);
            }

            cell.net.writeTo(cellJson, "NET");

            cell.cid.writeTo(cellJson, "CID");
            cell.rnc.writeTo(cellJson, "RNC");
            cell.enb.writeTo(cellJson, "ENB");
            cell.lac.writeTo(cellJson, "LAC");
            cell.tac.writeTo(cellJson, "TAC");
            cell.psc.writeTo(cellJson, "PSC");
            cell.pci.writeTo(cellJson, "PCI");

            final Stopwatch vis = cell.visibility;
            // VIS пишется, только если время уже накоплено или отсчёт идёт
            boolean visEncoded = vis.accumulated > 0L || vis.isRunning();
            if (visEncoded) {
                // A running stopwatch is read without being stopped, by adding elapsedSeconds to
                // accumulated. For example, 120 stored plus 30 running gives "150". The value is
                // written as a string, not a number.
                cellJson.put("VIS", String.valueOf(vis.isRunning() ? (vis.accumulated + vis.elapsedSeconds()) : vis.accumulated));
            }

            cell.loss.writeTo(cellJson, "LOSS");
            cell.speed.writeTo(cellJson, "SPEED");
            cell.qposNet.writeTo(cellJson, "QPOS_NET");
            cell.qposGps.writeTo(cellJson, "QPOS_GPS");
            cell.type.writeTo(cellJson, "TYPE");
            cell.state.writeTo(cellJson, "STATE");

            cell.callStart.writeTo(cellJson, "CALL_START");
            cell.callEnd.writeTo(cellJson, "CALL_END");
            cell.callHoOut.writeTo(cellJson, "CALL_HO_OUT");
            cell.callHoIn.writeTo(cellJson, "CALL_HO_IN");
            cell.callDropSys.writeTo(cellJson, "CALL_DROP_SYS");
            cell.callDropUsr.writeTo(cellJson, "CALL_DROP_USR");

            cell.dataDlrMax.writeTo(cellJson, "DATA_DLR_MAX");
            cell.dataDlrUsr.writeTo(cellJson, "DATA_DLR_USR");
            cell.dataUlrMax.writeTo(cellJson, "DATA_ULR_MAX");
            cell.dataUlrUsr.writeTo(cellJson, "DATA_ULR_USR");
            cell.dataDlv.writeTo(cellJson, "DATA_DLV");
            cell.dataUlv.writeTo(cellJson, "DATA_ULV");

            cell.gRssi.writeTo(cellJson, "G_RSSI");
            cell.gBer.writeTo(cellJson, "G_BER");
            cell.wRscp.writeTo(cellJson, "W_RSCP");
            cell.wEcio.writeTo(cellJson, "W_ECIO");
            cell.lRsrp.writeTo(cellJson, "L_RSRP");
            cell.lRsrq.writeTo(cellJson, "L_RSRQ");
            cell.lCqi.writeTo(cellJson, "L_CQI");
            cell.lSnr.writeTo(cellJson, "L_SNR");

            cell.adjwPsc.writeTo(cellJson, "ADJW_PSC");
            cell.adjlPci.writeTo(cellJson, "ADJL_PCI");

            cell.fb.writeTo(cellJson, "FB");
            cell.fbPing.writeTo(cellJson, "FB_PING");
            cell.fbDnld.writeTo(cellJson, "FB_DNLD");
            cell.fbUpld.writeTo(cellJson, "FB_UPLD");

            // Each cell's object is appended even when its accumulators wrote nothing beyond ID,
            // MCC and MNC.
            smplMeas.put(cellJson);
        }
        // The array is attached after the loop, so an empty cell map still yields an empty
        // SMPL_MEAS array.
        jsonObject.put("SMPL_MEAS", smplMeas);
        return jsonObject;
    }

}
