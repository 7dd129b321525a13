package com.beltarex.gsmfieldtestlib.database;

import static org.junit.Assert.assertEquals;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule live collection stores by: one marker per radio type within the 10 m box around a point. */
@RunWith(RobolectricTestRunner.class)
public class StrengthMarkerDaoTest {

    @Test
    public void insertIfAbsentSkipsSameRadioTypeInsideBoxOnly() {
        StrengthMarkerDao dao = CCMApplication.getDatabase().strengthMarkers;
        CellId gsm = new CellId(4001, 12, "26201", 1);
        CellId lte = new CellId(0x2a0b07, 40, "26201", 4);
        CellData signal = new CellData(1_600_000_000_000L, 20, Integer.MAX_VALUE);

        // Minimum distance 10, as CellLocationReporter passes it.
        dao.insertIfAbsent(gsm, signal, new GeoPoint(-33.8688, 151.2093, 4), 10);
        dao.insertIfAbsent(gsm, signal, new GeoPoint(-33.8688, 151.2093, 4), 10);
        dao.insertIfAbsent(gsm, signal, new GeoPoint(-33.86882, 151.20932, 4), 10); // about 3 m away
        assertEquals(1, dao.count());
        dao.insertIfAbsent(lte, signal, new GeoPoint(-33.8688, 151.2093, 4), 10);
        assertEquals(2, dao.count());
        dao.insertIfAbsent(gsm, signal, new GeoPoint(-33.8688, 151.20940, 4), 10); // about 9 m east
        dao.insertIfAbsent(gsm, signal, new GeoPoint(-33.86872, 151.2093, 4), 10); // about 9 m north
        assertEquals(4, dao.count());
    }

    /** An app update raises the schema version of the existing file; the stored markers stay. */
    @Test
    public void schemaUpgradeKeepsStoredMarkers() {
        CCMApplication.getDatabase().strengthMarkers.insertIfAbsent(new CellId(4001, 12, "26201", 1),
                new CellData(1_600_000_000_000L, 20, Integer.MAX_VALUE), new GeoPoint(-33.8688, 151.2093, 4), 10);
        try (SQLiteDatabase older = SQLiteDatabase.openDatabase(CCMApplication.getDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            older.setVersion(7);
        }
        assertEquals(1, new Database(RuntimeEnvironment.getApplication()).strengthMarkers.count());
    }
}
