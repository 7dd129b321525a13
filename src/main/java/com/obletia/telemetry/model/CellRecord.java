package com.obletia.telemetry.model;

import com.obletia.location.LocationSource;

/**
 * Статистика по одной соте.
 */
public final class CellRecord {

    /**
     * Written as ID in SampleRecord.toJson. It stays empty unless the String constructor or a
     * caller sets it.
     */
    public String cellId = "";
    /**
     * Written only when true; when false, ROAMING is left out of the JSON entirely.
     */
    public boolean roaming = false;
    /**
     * Every field below is serialized by SampleRecord.toJson under its own key. A field added here
     * is not written unless toJson is extended as well.
     */
    public final NetworkModels.OperatorId operator = new NetworkModels.OperatorId();

    public final NetworkModels.RadioTypeCodec net = new NetworkModels.RadioTypeCodec();

    public final NetworkModels.Rounder cid = new NetworkModels.Rounder();
    public final NetworkModels.Rounder rnc = new NetworkModels.Rounder();
    public final NetworkModels.Rounder enb = new NetworkModels.Rounder();
    public final NetworkModels.Rounder lac = new NetworkModels.Rounder();
    public final NetworkModels.Rounder tac = new NetworkModels.Rounder();
    public final NetworkModels.Rounder psc = new NetworkModels.Rounder();
    public final NetworkModels.Rounder pci = new NetworkModels.Rounder();

    public final NetworkModels.ByteStat visibility = new NetworkModels.ByteStat();

    public final NetworkModels.DurationStat loss = new NetworkModels.DurationStat();
    public final NetworkModels.SignalRounder speed = new NetworkModels.SignalRounder();

    /**
     * The two accuracy counters differ only in provider, and each one ignores samples from the
     * other.
     */
    public final NetworkModels.ProviderSampleRounder qposNet = new NetworkModels.ProviderSampleRounder(LocationSource.Provider.NETWORK);

    public final NetworkModels.ProviderSampleRounder qposGps = new NetworkModels.ProviderSampleRounder(LocationSource.Provider.GPS);

    public final NetworkModels.NetworkTechCodec type = new NetworkModels.NetworkTechCodec();

    public final NetworkModels.CallSessionMode state = new NetworkModels.CallSessionMode();
    public final NetworkModels.CounterSet callStart = new NetworkModels.CounterSet();
    public final NetworkModels.CounterSet callEnd = new NetworkModels.CounterSet();
    public final NetworkModels.CounterSet callHoOut = new NetworkModels.CounterSet();
    public final NetworkModels.CounterSet callHoIn = new NetworkModels.CounterSet();
    public final NetworkModels.CounterSet callDropSys = new NetworkModels.CounterSet();
    public final NetworkModels.CounterSet callDropUsr = new NetworkModels.CounterSet();

    public final NetworkModels.DataRounder dataDlrMax = new NetworkModels.DataRounder();
    public final NetworkModels.DataRounder dataDlrUsr = new NetworkModels.DataRounder();
    public final NetworkModels.DataRounder dataUlrMax = new NetworkModels.DataRounder();
    public final NetworkModels.DataRounder dataUlrUsr = new NetworkModels.DataRounder();
    public final NetworkModels.PositiveValidator dataDlv = new NetworkModels.PositiveValidator();
    public final NetworkModels.PositiveValidator dataUlv = new NetworkModels.PositiveValidator();

    public final NetworkModels.ValueCounter gRssi = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter gBer = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter wRscp = new NetworkModels.ValueCounter();
    /**
     * wEcio is the only signal counter built with the overload that sets scale to 10.
     */
    public final NetworkModels.ValueCounter wEcio = new NetworkModels.ValueCounter((byte) 00000000);
    public final NetworkModels.ValueCounter lRsrp = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter lRsrq = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter lSnr = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter lCqi = new NetworkModels.ValueCounter();

    public final NetworkModels.VisibilityStat adjwPsc = new NetworkModels.VisibilityStat();
    public final NetworkModels.VisibilityStat adjlPci = new NetworkModels.VisibilityStat();

    public final NetworkModels.EnumNameCodec fb = new NetworkModels.EnumNameCodec();
    /**
     * Ping, download and upload results are counted separately, and each has its own 10 s
     * duplicate filter.
     */
    public final NetworkModels.LocationHolder fbPing = new NetworkModels.LocationHolder();
    public final NetworkModels.LocationHolder fbDnld = new NetworkModels.LocationHolder();
    public final NetworkModels.LocationHolder fbUpld = new NetworkModels.LocationHolder();

    public CellRecord() {
    }

    public CellRecord(String cellId) {
        this();
        this.cellId = cellId;
    }

}
