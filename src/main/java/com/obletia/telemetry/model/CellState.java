package com.obletia.telemetry.model;

import android.telephony.CellLocation;

/**
 * The serving cell: its key and the platform's cell location.
 */
public final class CellState {
    public final CellKey key = new CellKey();
    public CellLocation location;

    /**
     * technology is the radio technology: 1 GSM, 2 UMTS, 3 LTE.
     */
    public final void setTechnology(int technology) {
        this.key.technology = technology;
    }
}
