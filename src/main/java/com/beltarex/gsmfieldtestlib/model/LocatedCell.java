package com.beltarex.gsmfieldtestlib.model;

public class LocatedCell {

    private final CellId cell;
    private final GeoPoint position;

    /**
     * Accuracy is stored as 0 because the constructor receives none.
     */
    public LocatedCell(String operator, int rawCid, int areaCode, int radioType, double lat, double lon) {
        this.cell = new CellId(rawCid, areaCode, operator, radioType);
        this.position = new GeoPoint(lat, lon, 0);
    }

    /** Returns the Cell ID that this record belongs to. */
    public CellId getCell() {
        return cell;
    }

    /** Returns the position where this record was taken. */
    public GeoPoint getPosition() {
        return position;
    }
}
