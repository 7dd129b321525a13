/*
 * Feeds single log lines to RecordParser.parseRecord with the parser's own date format and checks
 * the CellRecord it builds, or null for lines it rejects.
 */
package com.beltarex.gsmfieldtestlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log lines (the app's CSV export) to strength markers. */
@RunWith(RobolectricTestRunner.class)
public class RecordParserTest {

    @Test
    public void readsGsmAndLteLinesAndRejectsShortOrBadOnes() {
        SimpleDateFormat format = RecordParser.createDateFormat();
        // Month 2 is March in GregorianCalendar, matching the 2021-03-04 in the lines below.
        long time = new GregorianCalendar(2021, 2, 4, 10, 11, 12).getTimeInMillis();

        // RSSI -73 becomes ASU 20, the "-" RSRP becomes Integer.MAX_VALUE, and MCC 208 with MNC 01
        // joins to 20801.
        assertEquals(new CellRecord(new GeoPoint(48.85, 2.35, 8), new CellId(4321, 55, "20801", 1), new CellData(time, 20, Integer.MAX_VALUE)),
                RecordParser.parseRecord("2021-03-04,10:11:12,48.85,2.35,8,4321,55,208,01,#00ff00,-73,-,GSM", format));
        // The LTE id "1000-5" becomes 1000 × 256 + 5 = 256005; with no RSSI the ASU is 99.
        assertEquals(new CellRecord(new GeoPoint(-22.9, -43.2, 15), new CellId(1000 * 256 + 5, 600, "72405", 4), new CellData(time, 99, -101)),
                RecordParser.parseRecord("2021-03-04,10:11:12,-22.9,-43.2,15,1000-5,600,724,05,#ff0000,-,-101,LTE", format));
        assertEquals(99, RecordParser.parseRecord("2021-03-04,10:11:12,1,2,3,4,5,208,01,#000000,-,-,UMTS", format).getSignal().asu);

        // Rejected: the header, lines of 11 and 12 fields, a CDMA line with an empty LAC/TAC, and
        // a day-first date.
        assertNull(RecordParser.parseRecord("Date,Time,Latitude,Longitude,Accuracy,Cell ID,LAC/TAC,MCC,MNC,Color,RSSI,RSRP,Type", format));
        assertNull(RecordParser.parseRecord("2021-03-04,10:11:12,48.85,2.35,8,4321,55,208,01,#00ff00,-73", format));
        assertNull(RecordParser.parseRecord("2021-03-04,10:11:12,48.85,2.35,8,4321,55,208,01,#00ff00,-73,-", format));
        assertNull(RecordParser.parseRecord("2021-03-04,10:11:12,48.85,2.35,8,4321,,208,01,#00ff00,80,-,CDMA", format));
        assertNull(RecordParser.parseRecord("04.03.2021,10:11:12,48.85,2.35,8,4321,55,208,01,#00ff00,-73,-,GSM", format));
    }
}
