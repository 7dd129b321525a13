/*
 * Builds display text for one cell record. buildCellInfoText puts the timestamp, cell ID, area
 * code, MCC, MNC, generation and location accuracy on separate lines, and formatSignalValue shows
 * the signal strength in dBm using a method chosen by radio type. Both methods get string
 * resources through CCMApplication, and the hex preference sets how the CID and the area code are
 * written.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.text.format.DateFormat;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestpro.R;

import java.util.Date;

public class CellInfoFormatter
{
    public static String buildCellInfoText(CellRecord cellRecord)
    {
        boolean ishex = CCMApplication.getPreferences().isHexFormat();

        CellData signal = cellRecord.getSignal();
        CellId id = cellRecord.getCell();
        GeoPoint location = cellRecord.getPosition();
        // signal.timestamp is read as epoch milliseconds and formatted in the device's local time
        // zone.
        CharSequence timestamp = DateFormat.format("yyyy-MM-dd kk:mm:ss",
                                                   new Date(signal.timestamp));
        int type = cellRecord.getCell().radioType;
        String cid = CellInfoUtils.formatCellByType(id.rawCid, type, ishex);
        String lacTacLabel = "LAC: ";
        // Only radio type 4 labels the area code as TAC; every other type shows LAC.
        if(type == 4)
            lacTacLabel = "TAC: ";
        String lac = Integer.toString(id.areaCode);
        if(ishex)
        {
            // Hex output is lowercase and has no prefix, so area code 4660 prints as "1234".
            lac = Integer.toHexString(id.areaCode);
        }
        String mcc = id.operator;
        // The operator string is split by position: for "25001", MCC is "250" and MNC is "01". If
        // the operator is null or shorter than three characters, both MCC and MNC are empty.
        if(id.operator == null || id.operator.length() < 3)
            mcc = "";
        else
            mcc = id.operator.substring(0, 3);
        String mnc = id.operator;
        if(id.operator == null || id.operator.length() < 3)
            mnc = "";
        else
            mnc = mnc.substring(3);

        String cellType   = CCMApplication.getInstance().getString(R.string.snippet_type) + ": ";
        String fix        = CCMApplication.getInstance().getString(R.string.snippet_accuracy) + ": ";
        String meters     = CCMApplication.getInstance().getString(R.string.snippet_meters);
        // Each line ends with a space and a newline. Accuracy is added exactly as stored, followed
        // by the localized meters unit.
        return timestamp + " \n" +
                "CID: " + cid + " \n" +
                lacTacLabel + lac + " \n" +
                "MCC: " +  mcc +  " \n" +
                "MNC: " +  mnc +  " \n" +
                cellType +  CellInfoUtils.getGenerationName(id.radioType) + " \n" +
                fix +  location.accuracy + " " + meters;
    }


    /**
     * Types 1 and 2 convert ASU to dBm, type 3 normalizes ASU, and type 4 uses RSRP directly. Any
     * other type returns an empty string instead of a bare unit.
     */
    public static String formatSignalValue(CellRecord cellRecord)
    {
        String units = " " + CCMApplication.getInstance().getString(R.string.dbm);
        switch(cellRecord.getCell().radioType)
        {
            case 1:
            case 2:
                return CellInfoUtils.gsmAsuToDbm(cellRecord.getSignal().asu) + units;
            case 3:
                return CellInfoUtils.normalizeAsu(cellRecord.getSignal().asu) + units;
            case 4:
                return cellRecord.getSignal().rsrp + units;
            default:
                return "";
        }
    }
}
