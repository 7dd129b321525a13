package com.obletia.telemetry.model;

/**
 * Ids of a cell; Integer.MAX_VALUE means unknown. technology is 1 GSM, 2 UMTS or 3 LTE.
 */
public final class CellKey {
    public int technology = Integer.MAX_VALUE;
    public int cid;
    public int rnc;
    public int enb;
    public int lac;
    public int tac;
    public int psc;
    public int pci;

    public CellKey() {
        reset();
    }

    /**
     * Clears every id and keeps the technology.
     */
    public final void reset() {
        this.cid = Integer.MAX_VALUE;
        this.rnc = Integer.MAX_VALUE;
        this.enb = Integer.MAX_VALUE;
        this.lac = Integer.MAX_VALUE;
        this.tac = Integer.MAX_VALUE;
        this.psc = Integer.MAX_VALUE;
        this.pci = Integer.MAX_VALUE;
    }

    public final boolean isGsm() {
        return this.technology == NetworkModels.RadioTypeCodec.GSM;
    }

    public final boolean isUmts() {
        return this.technology == NetworkModels.RadioTypeCodec.UMTS;
    }

    public final boolean isLte() {
        return this.technology == NetworkModels.RadioTypeCodec.LTE;
    }
}
