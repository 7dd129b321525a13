/*
 * Creates and upgrades the SQLite schema: strength markers that point to deduplicated cell rows,
 * plus base-station markers, each with an index for box queries.
 */
package com.beltarex.gsmfieldtestlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        // Schema version 8. Raising it makes SQLiteOpenHelper call onUpgrade on an older database
        // the next time it is opened.
        super(context, "database.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so onUpgrade can rerun this method on a database
        // that already has some of these tables.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS StrengthMarkers (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "time INTEGER, " + "lat INTEGER, lon INTEGER, accuracy INTEGER, asu INTEGER, " +
                        "rsrp INTEGER, " +
                        "cell_data_id INTEGER REFERENCES CellData" + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS strength_markers_index ON StrengthMarkers (lat, lon)");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS CellData (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "raw_cid INTEGER, area_code INTEGER, operator_numeric INTEGER, " +
                        "network_technology INTEGER, " +
                        "UNIQUE (raw_cid, area_code)" +
                        ")"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS cell_data_index ON CellData (raw_cid, area_code)");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS BtsMarkers (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "raw_cid INTEGER, area_code INTEGER, operator_numeric INTEGER, " +
                        "network_technology INTEGER, " +
                        "lat INTEGER, lon INTEGER, " +
                        "data TEXT, " +
                        "UNIQUE (raw_cid, area_code)" +
                        ")"
        );
        // The (lat, lon) index serves the inclusive range query in BtsMarkerDao.getInBounds.
        db.execSQL("CREATE INDEX IF NOT EXISTS bts_markers_index ON BtsMarkers (lat, lon)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the Records table is dropped; onCreate then adds what is missing and keeps the markers.
        db.execSQL("DROP TABLE IF EXISTS Records");
        onCreate(db);
    }
}
