/*
 * Records signal-strength markers and reads them back for map display. insertIfAbsent thins the
 * data: it builds a square about minDistance metres wide around a new point and inserts only when
 * no marker of the same radio technology lies inside. insert links each marker to a CellData row
 * through CellDataDao, creating that row first if needed, all in one transaction on the shared
 * connection. Reads join markers with their cell rows to build CellRecord objects, and clear
 * empties both tables before dropping the CellDataDao cache.
 */
package com.beltarex.gsmfieldtestlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;

import java.util.LinkedList;
import java.util.List;

public class StrengthMarkerDao {
    private final static String TAG = StrengthMarkerDao.class.getSimpleName();

    private final SQLiteDatabase database;

    StrengthMarkerDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void insertIfAbsent(CellId cell, CellData cellData, GeoPoint point, int minDistance) {
        LatLng latLng = new LatLng(point.latitude, point.longitude);

        // Uses integer division, so a minDistance of 25 gives 12 m. Headings 180, 0, 270 and 90
        // move south, north, west and east, so the box spans about twice halfDistance on each
        // axis. With SphericalUtil's earth radius, one degree of latitude is about 111,195 m, so
        // moving 10 m north raises latitude by about 0.00009.
        int halfDistance = minDistance / 2;
        double latMin = SphericalUtil.computeOffset(latLng, halfDistance, 180).latitude;
        double latMax = SphericalUtil.computeOffset(latLng, halfDistance, 0).latitude;
        double lonMin = SphericalUtil.computeOffset(latLng, halfDistance, 270).longitude;
        double lonMax = SphericalUtil.computeOffset(latLng, halfDistance, 90).longitude;

        // Reached when an offset lands on the wrong side of the point. It is only logged, and the
        // count still runs with these bounds.
        if (latMin > point.latitude || latMax < point.latitude || lonMin > point.longitude || lonMax < point.longitude) {
            //show info to help fix the issue
            Crashlytics.logException(new Exception("SphericalUtil calculations not correct for LatLng: " + latLng.toString()));
        }

        //Insert only if there are no points with the same cell tech in the rectangle
        int count = countInBounds(latMin, latMax, lonMin, lonMax, cell.radioType);
        // A marker whose cell row is missing is not counted, because the network_technology
        // condition fails on the NULLs the join produces.
        if (count == 0)
            insert(cell, cellData, point);
    }

    public void insert(CellId cell, CellData cellData, GeoPoint point) {
        // The transaction also covers the CellData lookup and insert, since every DAO shares this
        // connection, so a new cell row and its marker commit together.
        database.beginTransaction();

        long cellDataId = CCMApplication.getDatabase().cellData.lookupId(cell);

        // lookupId returns 0 for an unknown cell. The id returned by insert is not put into the
        // CellDataDao cache, so the next lookup of this cell reads the table.
        if (cellDataId == 0)
            cellDataId = CCMApplication.getDatabase().cellData.insert(cell);

        ContentValues markerValues = new ContentValues();
        markerValues.put("time", cellData.timestamp);
        markerValues.put("asu", cellData.asu);
        markerValues.put("rsrp", cellData.rsrp);
        markerValues.put("lat", point.latitude);
        markerValues.put("lon", point.longitude);
        markerValues.put("accuracy", point.accuracy);
        markerValues.put("cell_data_id", cellDataId);
        database.insert("StrengthMarkers", null, markerValues);

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public List<CellRecord> getInBounds(double latSouth,
                                        double latNorth,
                                        double lonWest,
                                        double lonEast) {
        List<CellRecord> res = new LinkedList<>();

        // The LEFT JOIN keeps markers that have no cell row; their cell columns come back NULL.
        // Every column name read below exists in only one of the two tables, apart from _id, which
        // is shared and not read.
        String selection = "SELECT * " +
                "FROM StrengthMarkers AS m " +
                "LEFT JOIN CellData AS c " +
                "ON m.cell_data_id = c._id " +
                "WHERE m.lat >= ? AND m.lat <= ? AND m.lon >= ? AND m.lon <= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(latSouth),
                String.valueOf(latNorth),
                String.valueOf(lonWest),
                String.valueOf(lonEast)
        };
        Cursor cursor = database.rawQuery(selection, selectionArgs);
        // indexes
        int pointTimeIndex = cursor.getColumnIndex("time");
        int pointLatIndex = cursor.getColumnIndex("lat");
        int pointLonIndex = cursor.getColumnIndex("lon");
        int pointAccuracyIndex = cursor.getColumnIndex("accuracy");
        int pointAsuIndex = cursor.getColumnIndex("asu");
        int pointRsrpIndex = cursor.getColumnIndex("rsrp");
        int cellRawCidIndex = cursor.getColumnIndex("raw_cid");
        int cellAreaCodeIndex = cursor.getColumnIndex("area_code");
        int cellOperatorIndex = cursor.getColumnIndex("operator_numeric");
        int cellRadioTypeIndex = cursor.getColumnIndex("network_technology");

        while (cursor.moveToNext()) {
            long time = cursor.getLong(pointTimeIndex);
            double lat = cursor.getDouble(pointLatIndex);
            double lon = cursor.getDouble(pointLonIndex);
            int accuracy = cursor.getInt(pointAccuracyIndex);

            int asu = cursor.getInt(pointAsuIndex);
            int rsrp = cursor.getInt(pointRsrpIndex);

            int cellRawCid = cursor.getInt(cellRawCidIndex);
            int cellAreaCode = cursor.getInt(cellAreaCodeIndex);
            String cellOperator = cursor.getString(cellOperatorIndex);
            int cellRadioType = cursor.getInt(cellRadioTypeIndex);

            // create and fill the object
            CellId cell = new CellId(cellRawCid, cellAreaCode, cellOperator, cellRadioType);
            CellData signal = new CellData(time, asu, rsrp);
            GeoPoint point = new GeoPoint(lat, lon, accuracy);

            CellRecord record = new CellRecord(point, cell, signal);
            res.add(record);
        }
        cursor.close();
        return res;
    }

    private int countInBounds(double latSouth,
                              double latNorth,
                              double lonWest,
                              double lonEast,
                              int radioType) {
        String selection = "SELECT * " +
                "FROM StrengthMarkers AS m " +
                "LEFT JOIN CellData AS c " +
                "ON m.cell_data_id = c._id " +
                "WHERE m.lat >= ? AND m.lat <= ? AND m.lon >= ? AND m.lon <= ? " +
                "AND c.network_technology = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(latSouth),
                String.valueOf(latNorth),
                String.valueOf(lonWest),
                String.valueOf(lonEast),
                String.valueOf(radioType)
        };
        Cursor cursor = database.rawQuery(selection, selectionArgs);
        // Only the row count is used; getCount walks the whole result set to count it.
        int res = cursor.getCount();
        cursor.close();
        return res;
    }

    public long count() {
        final String countQuery = "SELECT COUNT(*) FROM StrengthMarkers";
        SQLiteStatement statement = database.compileStatement(countQuery);
        try {
            // The compiled statement is closed in finally, even when the query throws.
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    public void clear() {
        database.beginTransaction();
        database.execSQL("DELETE FROM StrengthMarkers");
        // Cell rows are deleted in the same transaction, so no marker is left pointing to a
        // removed cell.
        database.execSQL("DELETE FROM CellData");

        database.setTransactionSuccessful();
        database.endTransaction();
        // Runs after the commit, so lookupId cannot return the cached id of a deleted CellData
        // row.
        CCMApplication.getDatabase().cellData.clearCache();
    }


}
