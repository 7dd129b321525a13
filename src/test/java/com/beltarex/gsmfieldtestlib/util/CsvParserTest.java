/*
 * Checks how CsvParser turns semicolon-separated CLF lines into BTS marker rows, and how it
 * decides whether a file writes its ids in hex. Each record holds the operator, cell id, area
 * code, rnc, latitude, longitude, one field no row checks, and free text. assertRow compares every
 * resulting column. clf writes a string to a fresh file that the TemporaryFolder rule deletes
 * after the test.
 */
package com.beltarex.gsmfieldtestlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CLF lines to BTS marker rows: decimal and hex ids, UMTS and LTE packing, missing or bad fields. */
@RunWith(RobolectricTestRunner.class)
public class CsvParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parsesDecimalAndHexRecordsAndRejectsBadOnes() {
        assertRow(CsvParser.parseDecimalRecord("25001;100;1A;0;55.7;37.6;0;tower"), 100, 26, 25001, 1, 55.7, 37.6, "tower");
        // A non-zero rnc makes the row UMTS, type 2, with the rnc packed above the cell id: (3 <<
        // 16) + 100.
        assertRow(CsvParser.parseDecimalRecord("25001;100;1A;3;55.7;37.6;0;umts"), 100 + (3 << 16), 26, 25001, 2, 55.7, 37.6, "umts");
        // An id written a-b is LTE, type 4, stored as a·256 + b; here the empty area code gives
        // null and the empty coordinates give 0.0.
        assertRow(CsvParser.parseDecimalRecord("25002;1000-5;;0;;;0;lte"), 1000 * 256 + 5, null, 25002, 4, 0.0, 0.0, "lte");
        assertRow(CsvParser.parseHexRecord("25001;1a2f;FF;0;-1.5;-2.5;0;gsm"), 0x1a2f, 255, 25001, 1, -1.5, -2.5, "gsm");
        // In a hex record every id is hex: rnc a is 10 and cid 64 is 100, giving (10 << 16) + 100.
        assertRow(CsvParser.parseHexRecord("25001;64;1A;a;1;2;0;umts"), 100 + (10 << 16), 26, 25001, 2, 1.0, 2.0, "umts");
        assertRow(CsvParser.parseHexRecord("25002;3e8-5;10;0;1;2;0;lte"), 1000 * 256 + 5, 16, 25002, 4, 1.0, 2.0, "lte");

        // Each of these gives null: seven fields only, a hex id or half an LTE id in a decimal
        // record, a missing latitude in a hex record, and a header line.
        assertNull(CsvParser.parseDecimalRecord("25001;100;1A;0;55.7;37.6;0"));
        assertNull(CsvParser.parseDecimalRecord("25001;1a2f;1A;0;55.7;37.6;0;hex in a decimal file"));
        assertNull(CsvParser.parseDecimalRecord("25001;12-;1A;0;55.7;37.6;0;half an LTE id"));
        assertNull(CsvParser.parseHexRecord("25001;1a2f;1A;0;;37.6;0;no latitude"));
        assertNull(CsvParser.parseHexRecord("operator;cid;lac;rnc;lat;lon;x;header"));
    }

    @Test
    public void aFileIsHexWhenACellIdIsNotDecimal() throws Exception {
        // Every cell id after the header is decimal, 1000-5 included, so the file is not hex.
        assertFalse(CsvParser.isHexFormat(clf("MCC;CID;LAC\n25001;100;1A;0;1;2;0;a\n25001;1000-5;1A;0;1;2;0;b\n")));
        // The cell id 3e8-5 is not decimal, and that is enough to mark the file as hex.
        assertTrue(CsvParser.isHexFormat(clf("MCC;CID;LAC\n//1;2;3;4;5;6;7;8\n25001;100;1A;0;1;2;0;a\n25001;3e8-5;1A;0;1;2;0;b\n")));
        // The first line is a header, whatever it holds.
        assertFalse(CsvParser.isHexFormat(clf("25001;1a2f;1A;0;1;2;0;a\n")));
    }

    private File clf(String content) throws Exception {
        File file = folder.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    private static void assertRow(ContentValues row, int rawCid, Integer areaCode, int operator, int radioType, double lat, double lon, String data) {
        assertEquals(rawCid, (int) row.getAsInteger("raw_cid"));
        assertEquals(areaCode, row.getAsInteger("area_code"));
        assertEquals(operator, (int) row.getAsInteger("operator_numeric"));
        assertEquals(radioType, (int) row.getAsInteger("network_technology"));
        assertEquals(lat, row.getAsDouble("lat"), 0);
        assertEquals(lon, row.getAsDouble("lon"), 0);
        assertEquals(data, row.getAsString("data"));
    }
}
