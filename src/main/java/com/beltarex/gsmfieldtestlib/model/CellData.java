package com.beltarex.gsmfieldtestlib.model;

/**
 * Time and signal level of one measurement. asu is the ASU (99 = unknown; a dBm for the legacy
 * CDMA path), rsrp the LTE RSRP in dBm (Integer.MAX_VALUE = none).
 */
public class CellData {

    /** Milliseconds since the epoch. */
    public final long timestamp;
    public final int asu;
    public final int rsrp;

    public CellData(long timestamp, int asu, int rsrp) {
        this.timestamp = timestamp;
        this.asu = asu;
        this.rsrp = rsrp;
    }

    /**
     * Data are equal when timestamp, asu and rsrp all match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof CellData)) {
            return false;
        }
        CellData other = (CellData) o;
        if (other.timestamp != timestamp) {
            return false;
        }
        if (other.asu != asu) {
            return false;
        }
        return other.rsrp == rsrp;
    }
}
