package com.beltarex.gsmfieldtestlib.model;

import com.beltarex.gsmfieldtestlib.util.ColorScale;

/** Identifies captured signal record for a given cell at a given position. */
public class CellRecord {

    /** The location of the measurement. */
    private final GeoPoint position;

    /** The cell the data pertains to. */
    private final CellId cell;

    /** Time and signal at a specific location. */
    private final CellData signal;

    public CellRecord(GeoPoint position, CellId cell, CellData signal) {
        this.position = position;
        this.cell = cell;
        this.signal = signal;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public CellId getCell() {
        return cell;
    }

    public CellData getSignal() {
        return signal;
    }

    /**
     * Returns a ColorScale hue. Radio type 4 is scored from rsrp, and every other type from asu
     * via levelToHue.
     */
    public int getHue() {
        if (cell.radioType == 4) {
            return ColorScale.signalToHue(signal.rsrp);
        }
        else {
            return ColorScale.levelToHue(signal.asu, false);
        }
    }

    @Override
    public String toString() {
        return "{" +
                "rawCid: " + cell.rawCid + ", " +
                "areaCode: " + cell.areaCode + ", " +
                "lat: " + position.latitude + ", " +
                "lon: " + position.longitude + ", " +
                "asu: " + signal.asu + ", " +
                "time: " + signal.timestamp +
                "}";
    }

    /**
     * Equal when cell, signal and position are each either both null or equal by their own equals.
     * Each field uses the same one-sided null checks, so equals is never called on a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof CellRecord)) {
            return false;
        }
        CellRecord other = (CellRecord) o;
        if (other.cell == null && cell != null) {
            return false;
        }
        if (other.cell != null && cell == null) {
            return false;
        }
        if (other.cell != null && !other.cell.equals(cell)) {
            return false;
        }
        if (other.signal == null && signal != null) {
            return false;
        }
        if (other.signal != null && signal == null) {
            return false;
        }
        if (other.signal != null && !other.signal.equals(signal)) {
            return false;
        }
        if (other.position == null && position != null) {
            return false;
        }
        if (other.position != null && position == null) {
            return false;
        }
        return other.position == null || other.position.equals(position);
    }
}
