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
     * A HashMap has no defined iteration order, so the order of entries in SMPL_MEAS can differ
     * between calls and runs.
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
        jsonObject.put("VERSION", 7);
        // org.json drops a key whose value is null. Unset strings here and unset operator parts
        // below are left out rather than written as null.
        jsonObject.put("TERMINAL_ID", terminalId);
        jsonObject.put("USER_DATA", userData);
        jsonObject.put("DEVICE", device);
        jsonObject.put("MODEL", model);
        jsonObject.put("OS", os);

        jsonObject.put("SMPL_START", Clock.format(smplStart));
        jsonObject.put("SMPL_END", Clock.format(smplEnd));

        // JSONObject.put rejects NaN and infinite doubles with a JSONException, which toJson
        // passes on to the caller.
        jsonObject.put("SMPL_LAT", smplLat);
        jsonObject.put("SMPL_LON", smplLon);

        jsonObject.put("HMCC", homeOperator.mcc);
        jsonObject.put("HMNC", homeOperator.mnc);

        JSONArray smplMeas = new JSONArray();

        JSONObject cd;
        for (CellRecord cell : cells.values()) {
            cd = new JSONObject();
            cd.put("ID", cell.cellId);
            cd.put("MCC", cell.operator.mcc);
            cd.put("MNC", cell.operator.mnc);

            if (cell.roaming) {
                cd.put("ROAMING", true);
            }

            cell.net.writeTo(cd, "NET");

            cell.cid.writeTo(cd, "CID");
            cell.rnc.writeTo(cd, "RNC");
            cell.enb.writeTo(cd, "ENB");
            cell.lac.writeTo(cd, "LAC");
            cell.tac.writeTo(cd, "TAC");
            cell.psc.writeTo(cd, "PSC");
            cell.pci.writeTo(cd, "PCI");

            final Stopwatch vis = cell.visibility;
            // VIS пишется, только если время уже накоплено или отсчёт идёт
            boolean visEncoded = vis.accumulated > 0L || vis.isRunning();
            if (visEncoded) {
                // A running stopwatch adds its current run to the accumulated total, so 30000
                // accumulated plus 5000 elapsed is written as "35000". The value is a string, not
                // a number.
                cd.put("VIS", String.valueOf(vis.isRunning() ? (vis.accumulated + vis.elapsedSeconds()) : vis.accumulated));
            }

            cell.loss.writeTo(cd, "LOSS");
            cell.speed.writeTo(cd, "SPEED");
            cell.qposNet.writeTo(cd, "QPOS_NET");
            cell.qposGps.writeTo(cd, "QPOS_GPS");
            cell.type.writeTo(cd, "TYPE");
            cell.state.writeTo(cd, "STATE");

            cell.callStart.writeTo(cd, "CALL_START");
            cell.callEnd.writeTo(cd, "CALL_END");
            cell.callHoOut.writeTo(cd, "CALL_HO_OUT");
            cell.callHoIn.writeTo(cd, "CALL_HO_IN");
            cell.callDropSys.writeTo(cd, "CALL_DROP_SYS");
            cell.callDropUsr.writeTo(cd, "CALL_DROP_USR");

            cell.dataDlrMax.writeTo(cd, "DATA_DLR_MAX");
            cell.dataDlrUsr.writeTo(cd, "DATA_DLR_USR");
            cell.dataUlrMax.writeTo(cd, "DATA_ULR_MAX");
            cell.dataUlrUsr.writeTo(cd, "DATA_ULR_USR");
            cell.dataDlv.writeTo(cd, "DATA_DLV");
            cell.dataUlv.writeTo(cd, "DATA_ULV");

            cell.gRssi.writeTo(cd, "G_RSSI");
            cell.gBer.writeTo(cd, "G_BER");
            cell.wRscp.writeTo(cd, "W_RSCP");
            cell.wEcio.writeTo(cd, "W_ECIO");
            cell.lRsrp.writeTo(cd, "L_RSRP");
            cell.lRsrq.writeTo(cd, "L_RSRQ");
            cell.lCqi.writeTo(cd, "L_CQI");
            cell.lSnr.writeTo(cd, "L_SNR");

            cell.adjwPsc.writeTo(cd, "ADJW_PSC");
            cell.adjlPci.writeTo(cd, "ADJL_PCI");

            cell.fb.writeTo(cd, "FB");
            cell.fbPing.writeTo(cd, "FB_PING");
            cell.fbDnld.writeTo(cd, "FB_DNLD");
            cell.fbUpld.writeTo(cd, "FB_UPLD");

            smplMeas.put(cd);
        }
        jsonObject.put("SMPL_MEAS", smplMeas);
        return jsonObject;
    }

}
