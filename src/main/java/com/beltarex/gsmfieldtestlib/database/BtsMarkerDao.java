/*
 * Stores and queries base-station map markers in the BtsMarkers table, using the SQLiteDatabase
 * passed in by Database. Markers are bulk-inserted from prepared ContentValues, read back as
 * LocatedCell objects inside a latitude/longitude box, counted, or deleted all at once.
 */
package com.beltarex.gsmfieldtestlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.beltarex.gsmfieldtestlib.model.LocatedCell;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BtsMarkerDao {

    private final SQLiteDatabase database;

    BtsMarkerDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * All rows go in one transaction and commit together. SQLiteDatabase.insert returns -1 on a
     * conflict instead of throwing, so a row whose raw_cid and area_code pair already exists is
     * skipped while the rest are kept. An empty list commits an empty transaction.
     */
    public void insertAll(ArrayList<ContentValues> values) {
        // Performance could possibly be improved by using SQLiteStatement
        database.beginTransaction();
        for (ContentValues contentValues : values) {
            database.insert("BtsMarkers", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public List<LocatedCell> getInBounds(double latSouth,
                                         double latNorth,
                                         double lonWest,
                                         double lonEast) {

        List<LocatedCell> res = new LinkedList<>();
        // Bounds are inclusive and compared as plain numbers, so lonWest must not be greater than
        // lonEast, or no row matches.
        String selection = "SELECT * FROM BtsMarkers " +
                "WHERE lat >= ? AND lat <= ? AND lon >= ? AND lon <= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(latSouth),
                String.valueOf(latNorth),
                String.valueOf(lonWest),
                String.valueOf(lonEast)
        };
        Cursor cursor = database.rawQuery(selection, selectionArgs);
        // indexes
        int latIndex = cursor.getColumnIndex("lat");
        int lonIndex = cursor.getColumnIndex("lon");
        // getColumnIndex returns -1 for a missing column. Every name read here is in the
        // BtsMarkers schema; the data column is selected but never read.
        int rawCidIndex = cursor.getColumnIndex("raw_cid");
        int areaCodeIndex = cursor.getColumnIndex("area_code");
        int operatorNumericIndex = cursor.getColumnIndex("operator_numeric");
        int radioTypeIndex = cursor.getColumnIndex("network_technology");

        while (cursor.moveToNext()) {
            double lat = cursor.getDouble(latIndex);
            double lon = cursor.getDouble(lonIndex);
            int rawCid = cursor.getInt(rawCidIndex);
            int areaCode = cursor.getInt(areaCodeIndex);
            String operatorNumeric = cursor.getString(operatorNumericIndex);
            int radioType = cursor.getInt(radioTypeIndex);

            // create and fill the object
            LocatedCell locatedCell = new LocatedCell(operatorNumeric, rawCid, areaCode, radioType, lat, lon);
            res.add(locatedCell);
        }
        cursor.close();
        return res;
    }

    public long count() {
        final String countQuery = "SELECT COUNT(*) FROM BtsMarkers";
        SQLiteStatement statement = database.compileStatement(countQuery);
        try {
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /**
     * Removes every row but keeps the table; AUTOINCREMENT ids continue from the last one used.
     */
    public void clear() {
        database.beginTransaction();
        database.execSQL("DELETE FROM BtsMarkers");
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
