/*
 * Turns one comma-separated line of a saved measurement log into a CellRecord that holds the
 * position, the cell identity and the signal. Any parse failure is logged and mapped to null.
 * createDateFormat supplies the pattern that parseRecord expects for columns 0 and 1 joined by a
 * space.
 */
package com.beltarex.gsmfieldtestlib.export;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.util.CellInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class RecordParser {

    /**
     * Columns: 0 date, 1 time, 2 lat, 3 lon, 4 accuracy, 5 cid, 6 area code, 7–8 operator, 10
     * RSSI, 11 LTE RSRP, 12 network type. Returns null for a short or unparseable line.
     */
    static CellRecord parseRecord(String line, SimpleDateFormat dateFormat) {
        // parse record
        String[] parts = line.split(",");
        // Lines with fewer than 12 fields return null without logging; failures after this point
        // are logged by the catch.
        if (parts.length < 12) {
            return null;
        }

        try {
            String date = parts[0] + " " + parts[1];
            // The pattern is yyyy-MM-dd kk:mm:ss, where kk is the hour from 1 to 24.
            long recorded = dateFormat.parse(date).getTime();
            double lat = Double.parseDouble(parts[2]);
            double lon = Double.parseDouble(parts[3]);
            int gpsAccuracy = Integer.parseInt(parts[4]);

            String rawCid = parts[5];
            String netType = parts[12].replace("\n", "");

            int radioType = CellInfoUtils.getGenerationFromName(netType);
            // Only the exact text "LTE" in column 12 selects parseLacCi for the cid and causes
            // column 11 to be read as rsrp.
            boolean isLTE = "LTE".equals(netType);

            int cid;
            if (isLTE) {
                cid = CellInfoUtils.parseLacCi(rawCid, false);
            }
            else {
                // Non-LTE cids must be plain decimal integers; anything else throws, and the catch
                // returns null.
                cid = Integer.parseInt(rawCid);
            }
            int areaCode = Integer.parseInt(parts[6]);
            // Columns 7 and 8 are joined without a separator to form the operator string; column 9
            // is never read.
            String operator = parts[7] + parts[8];

            String rawRssi = parts[10];
            int asu;
            // Non-LTE rows keep Integer.MAX_VALUE as rsrp. Only LTE rows read column 11.
            int rsrp = Integer.MAX_VALUE;
            if (isLTE) {
                // A "-" in the RSSI column passes 0 to dbmToAsu in place of a number.
                asu = CellInfoUtils.dbmToAsu("-".equals(rawRssi) ? 0 : Integer.parseInt(rawRssi), radioType);
                rsrp = Integer.parseInt(parts[11]);
            }
            else {
                asu = CellInfoUtils.dbmToAsu("-".equals(rawRssi) ? 0 : Integer.parseInt(rawRssi), radioType);
            }

            // compose values
            GeoPoint position = new GeoPoint(lat, lon, gpsAccuracy);
            CellId cell = new CellId(cid, areaCode, operator, radioType);
            CellData signal = new CellData(recorded, asu, rsrp);
            return new CellRecord(position, cell, signal);
        }
        catch (Exception ex) {
            // Any bad number, bad date or missing column is logged, and the line is skipped by
            // returning null.
            Crashlytics.logException(ex);
            return null;
        }
    }

    static SimpleDateFormat createDateFormat() {
        // Returns a new instance on each call; RecordImportTask creates one per import and reuses
        // it for every line.
        return new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
    }

}
