/*
 * Maps a cell identity to its row id in CellData, inserting new cells. It remembers the most
 * recent successful lookup, so repeated queries for the same cell skip the database.
 */
package com.beltarex.gsmfieldtestlib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import com.beltarex.gsmfieldtestlib.model.CellId;

class CellDataDao {

    private final SQLiteDatabase database;
    /**
     * Holds the last cell found and its id. It is matched on raw_cid and area_code only, the same
     * pair that the table keeps UNIQUE.
     */
    private Pair<CellId, Long> cache;

    CellDataDao(SQLiteDatabase database) {
        this.database = database;
    }

    long insert(CellId cellId) {
        ContentValues cv = new ContentValues();
        cv.put("raw_cid", cellId.rawCid);
        cv.put("area_code", cellId.areaCode);
        cv.put("operator_numeric", cellId.operator);
        cv.put("network_technology", cellId.radioType);

        // Returns the new row id, or -1 if the insert fails, for example on a duplicate raw_cid
        // and area_code pair.
        return database.insert("CellData", null, cv);
    }

    long lookupId(CellId cellId) {
        if (cache != null && cache.first != null && cache.first.rawCid == cellId.rawCid && cache.first.areaCode == cellId.areaCode)
            return cache.second;

        String selection = "SELECT _id FROM CellData WHERE raw_cid = ? AND area_code = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(cellId.rawCid),
                String.valueOf(cellId.areaCode)
        };
        Cursor c = database.rawQuery(selection, selectionArgs);
        // 0 means not found, since AUTOINCREMENT ids start at 1. Misses are not cached, so a later
        // insert is seen on the next lookup.
        long result = 0;
        if (c.moveToFirst()) {
            result = c.getLong(0);
            cache = new Pair<>(cellId, result);
        }
        c.close();
        return result;
    }

    void clearCache() {
        cache = null;
    }
}
