/*
 * Reads semicolon-separated cell records. isHexFormat samples a file to decide whether cell ids
 * are hex, and that answer chooses between parseDecimalRecord and parseHexRecord. Both parsers
 * turn a line into ContentValues keyed by column name. They read operator, cell id, area code,
 * field 3, latitude, longitude and data from fields 0–5 and 7, and return null for any malformed
 * line.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class CsvParser {

    // Samples up to 30 data lines; a cell id that is not decimal means the file is in hex
    public static boolean isHexFormat(File file) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        // The first line is always skipped as a header, so an empty file reports false.
        String line = bufferedReader.readLine();  //headers
        int i = 0;
        while ((line = bufferedReader.readLine()) != null && i < 30) {
            // Lines starting with "//" are skipped without counting; other lines count toward the
            // 30 even when they have fewer than 8 fields.
            if (!line.startsWith("//")) {
                String fields[] = line.split(";");
                if (fields.length >= 8) {
                    String cidStr = fields[1];
                    // Only the part before the dash is tested. An id made only of the digits 0–9
                    // parses as decimal, so a file whose sampled ids are all like that reports
                    // false.
                    if (cidStr.contains("-")) {
                        String[] cids = cidStr.split("-");
                        cidStr = cids[0];
                    }
                    try {
                        Integer.parseInt(cidStr);
                    } catch (NumberFormatException e) {
                        //parse failure
                        bufferedReader.close();
                        return true;
                    }
                }
                i++;
            }
        }
        bufferedReader.close();
        return false;
    }

    public static ContentValues parseDecimalRecord(String line) {
        String fields[] = line.split(";");
        // String.split drops trailing empty fields, so a line with an empty final data field has
        // fewer than 8 fields and yields null.
        if (fields.length < 8) return null;
        try {
            int rawCid, radioType;
            String cidStr = fields[1];
            if (cidStr.contains("-")) {
                // A dashed id is LTE: the first part is shifted left 8 bits and the second is
                // added, e.g. "1234-5" gives 5 + 1234·256 = 315909.
                radioType = 4;
                String[] cids = cidStr.split("-");
                int erbId = Integer.parseInt(cids[0]);
                int fcId = Integer.parseInt(cids[1]);
                rawCid = fcId + (erbId << 8);
            } else {
                rawCid = Integer.parseInt(fields[1]);
                int lcId = Integer.parseInt(fields[3]);
                // A positive field 3 marks type 2 and fills the upper 16 bits, e.g. cell 100 with
                // 3 gives 100 + 3·65536 = 196708. Zero or negative keeps type 1. A non-numeric
                // field 3 makes the line null.
                radioType = (lcId > 0) ? 2 : 1;
                if (lcId > 0) rawCid = rawCid + (lcId << 16);
            }
            Integer areaCode = null;
            if (fields[2].length() != 0) {
                // The area code is read as hex even in this decimal parser; an empty field stores
                // a null area_code.
                areaCode = Integer.parseInt(fields[2], 16);
            }
            int operator = Integer.parseInt(fields[0]);
            // Empty coordinates become 0.0 here, whereas parseHexRecord returns null for them.
            double lat = (fields[4].length() != 0) ? Double.parseDouble(fields[4]) : 0.0;
            double lon = (fields[5].length() != 0) ? Double.parseDouble(fields[5]) : 0.0;
            String data = fields[7];

            ContentValues contentValues = new ContentValues();
            contentValues.put("raw_cid", rawCid);
            contentValues.put("area_code", areaCode);
            contentValues.put("operator_numeric", operator);
            contentValues.put("network_technology", radioType);
            contentValues.put("data", data);
            contentValues.put("lat", lat);
            contentValues.put("lon", lon);
            return contentValues;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ContentValues parseHexRecord(String line) {
        String fields[] = line.split(";");
        if (fields.length < 8) return null;
        try {
            int rawCid, radioType;
            String cidStr = fields[1];
            if (cidStr.contains("-")) {
                radioType = 4;
                String[] cids = cidStr.split("-");
                // Cell id parts and field 3 are hex here, e.g. "4D2-5" gives the same 315909; the
                // operator stays decimal.
                int erbId = Integer.parseInt(cids[0], 16);
                int fcId = Integer.parseInt(cids[1], 16);
                rawCid = fcId + (erbId << 8);
            } else {
                rawCid = Integer.parseInt(fields[1], 16);
                int lcId = Integer.parseInt(fields[3], 16);
                radioType = (lcId > 0) ? 2 : 1;
                if (lcId > 0) rawCid = rawCid + (lcId << 16);
            }
            Integer areaCode = null;
            if (fields[2].length() != 0) {
                areaCode = Integer.parseInt(fields[2], 16);
            }
            int operator = Integer.parseInt(fields[0]);
            // An empty latitude or longitude throws here, and the whole record becomes null.
            double lat = Double.parseDouble(fields[4]);
            double lon = Double.parseDouble(fields[5]);
            String data = fields[7];

            ContentValues contentValues = new ContentValues();
            contentValues.put("raw_cid", rawCid);
            contentValues.put("area_code", areaCode);
            contentValues.put("operator_numeric", operator);
            contentValues.put("network_technology", radioType);
            contentValues.put("data", data);
            contentValues.put("lat", lat);
            contentValues.put("lon", lon);
            return contentValues;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
