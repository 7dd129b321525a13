package com.beltarex.gsmfieldtestlib.model;

/** Signal strength for a specific cell. */
public class CellSignal {

    /** The cell data pertains to. */
    private final CellId cell;

    /** Time and signal level. */
    private final CellData signal;

    public CellSignal(CellId cell, CellData signal) {
        this.cell = cell;
        this.signal = signal;
    }

    public CellId getCell() {
        return cell;
    }

    public CellData getSignal() {
        return signal;
    }

    /**
     * Log summary. Operator and radio type are left out, so two different cells can print alike.
     */
    @Override
    public String toString() {
        return "{" +
                "rawCid: " + cell.rawCid + ", " +
                "areaCode: " + cell.areaCode + ", " +
                "asu: " + signal.asu + ", " +
                "time: " + signal.timestamp +
                "}";
    }
}
