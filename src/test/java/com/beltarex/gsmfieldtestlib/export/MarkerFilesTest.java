/*
 * Checks the marker files end to end on the app's real database: a CSV log export read back
 * through RecordImportTask, the KML export's placemarks and styles, and the numbered names exports
 * get when a name is already taken. setUp fills the strength-marker table with the three MARKERS
 * records, which span both hemispheres and all three radio id kinds, and each test exports from
 * that table. The import test clears the table between export and import, so only the file can
 * bring the rows back.
 */
package com.beltarex.gsmfieldtestlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.format.DateFormat;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.database.StrengthMarkerDao;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the marker files: KML and CSV export, their naming, and reading a log back in. */
@RunWith(RobolectricTestRunner.class)
public class MarkerFilesTest {

    // What the log carries: GSM/UMTS ids of 16 bits with ASU, LTE ids as "eNB-cell" with RSRP (south to north, as the DB lists them).
    private static final List<CellRecord> MARKERS = Arrays.asList(
            new CellRecord(new GeoPoint(-33.45, -70.66, 12), new CellId(4321, 55, "73001", 1), new CellData(1_600_000_000_000L, 20, Integer.MAX_VALUE)),
            new CellRecord(new GeoPoint(35.68, 139.76, 3), new CellId(256005, 6000, "44010", 4), new CellData(1_600_000_002_000L, 99, -101)),
            new CellRecord(new GeoPoint(51.5, -0.12, 7), new CellId(60000, 1200, "23415", 2), new CellData(1_600_000_001_000L, 99, Integer.MAX_VALUE)));

    private StrengthMarkerDao markers;

    @Before
    public void setUp() {
        markers = CCMApplication.getDatabase().strengthMarkers;
        for (CellRecord m : MARKERS) {
            // insert stores each record as given, unlike insertIfAbsent with its 10 m box; these
            // points are continents apart either way.
            markers.insert(m.getCell(), m.getSignal(), m.getPosition());
        }
    }

    @Test
    public void logExportReadsBackAsTheSameMarkers() {
        File log = new LogExportTask().exportMarkers();
        // Cleared after the export, so any rows after the import can only come from the file.
        markers.clear();

        assertEquals(Integer.valueOf(3), new RecordImportTask(log).importRecords());
        // List equality checks order and every field, so the LTE id 256005 (1000 × 256 + 5) and
        // the Integer.MAX_VALUE RSRP of the other two must survive the text round trip.
        assertEquals(MARKERS, markers.getInBounds(-90, 90, -180, 180));
        // A file that does not exist gives null, not 0.
        assertNull(new RecordImportTask(new File(log.getParent(), "missing.csv")).importRecords());
    }

    @Test
    public void kmlHasAStyledPlacemarkPerMarkerEverywhereOnEarth() throws Exception {
        String kml = new String(Files.readAllBytes(new MarkerExportTask().exportMarkers().toPath()));

        Matcher placemark = Pattern.compile("<styleUrl>#(color_\\w+)</styleUrl>\\s*<name>(\\d)</name>[\\s\\S]*?<coordinates>([^<]*)</coordinates>").matcher(kml);
        for (CellRecord m : MARKERS) {
            // Each find continues after the previous match, so the placemarks must come in MARKERS
            // order.
            assertTrue(kml, placemark.find());
            assertTrue(kml, kml.contains("<Style id=\"" + placemark.group(1) + "\">"));
            // Coordinates are longitude first; the first marker must read -70.66,-33.45,0.0.
            assertEquals(m.getPosition().longitude + "," + m.getPosition().latitude + ",0.0", placemark.group(3));
        }
        assertTrue(kml, kml.endsWith("</Document>\n</kml>"));
    }

    @Test
    public void exportsOfTheSameMinuteGetNumberedNames() throws Exception {
        // The names carry the minute; the files of this minute and the next exist, so either way a "(2)" is due.
        File dir = new File(Environment.getExternalStorageDirectory(), CCMApplication.getInstance().getString(R.string.export_folder));
        dir.mkdirs();
        long now = System.currentTimeMillis();
        for (long time : new long[]{now, now + 60_000}) {
            for (String ext : new String[]{".kml", ".csv"}) {
                new File(dir, "markers_" + DateFormat.format("yyyy-MM-dd_kk-mm", new Date(time)) + ext).createNewFile();
            }
        }

        String stamp = "markers_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d";
        File kml = new MarkerExportTask().exportMarkers();
        File csv = new LogExportTask().exportMarkers();
        assertEquals(dir, kml.getParentFile());
        assertTrue(kml.getName(), kml.getName().matches(stamp + " \\(2\\)\\.kml"));
        assertTrue(csv.getName(), csv.getName().matches(stamp + " \\(2\\)\\.csv"));
        // A third export may land in the same minute as the second, where (2) is now taken and (3)
        // follows, or in the next minute, where (2) is still free.
        assertTrue(new LogExportTask().exportMarkers().getName().matches(stamp + " \\([23]\\)\\.csv"));
    }
}
