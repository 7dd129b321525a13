/*
 * Opens the writable SQLite database through DatabaseHelper and builds all three DAOs on that one
 * connection. A transaction begun through one DAO therefore also covers writes made through
 * another on the same thread.
 */
package com.beltarex.gsmfieldtestlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Database {

    private final SQLiteDatabase sqliteDatabase;
    public final StrengthMarkerDao strengthMarkers;
    public final CellDataDao cellData;
    public final BtsMarkerDao btsMarkers;

    public Database(Context context) {
        sqliteDatabase = new DatabaseHelper(context).getWritableDatabase();
        strengthMarkers = new StrengthMarkerDao(sqliteDatabase);
        cellData = new CellDataDao(sqliteDatabase);
        btsMarkers = new BtsMarkerDao(sqliteDatabase);
    }

    public String getPath() {
        return sqliteDatabase.getPath();
    }
}
