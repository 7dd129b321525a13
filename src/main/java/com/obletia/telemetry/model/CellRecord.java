/*
 * Holds the statistics gathered for one radio cell as a single mutable object. It has identity
 * fields (cellId, roaming, operator) and then one final accumulator per metric, each built from a
 * nested class in NetworkModels. The accumulators are final, so callers update them in place and
 * never swap them out. SampleRecord.toJson reads every field and writes each accumulator under its
 * own fixed JSON key. Location accuracy is split by source into two rounders, and wEcio is the
 * only signal counter built with the byte constructor, which sets scale to 10.
 */
package com.obletia.telemetry.model;

import com.obletia.location.LocationSource;

/**
 * Статистика по одной соте.
 */
public final class CellRecord {

    /**
     * Starts as an empty string rather than null, so the ID field is a string even when the
     * no-argument constructor is used.
     */
    public String cellId = "";
    public boolean roaming = false;
    /**
     * MCC and MNC of the serving network for this cell. toJson writes them as MCC and MNC,
     * separately from the sample's home operator.
     */
    public final NetworkModels.OperatorId operator = new NetworkModels.OperatorId();

    public final NetworkModels.RadioTypeCodec net = new NetworkModels.RadioTypeCodec();

    public final NetworkModels.CellIdentifier cid = new NetworkModels.CellIdentifier();
    public final NetworkModels.CellIdentifier rnc = new NetworkModels.CellIdentifier();
    public final NetworkModels.CellIdentifier enb = new NetworkModels.CellIdentifier();
    public final NetworkModels.CellIdentifier lac = new NetworkModels.CellIdentifier();
    public final NetworkModels.CellIdentifier tac = new NetworkModels.CellIdentifier();
    public final NetworkModels.CellIdentifier psc = new NetworkModels.CellIdentifier();
    public final NetworkModels.CellIdentifier pci = new NetworkModels.CellIdentifier();

    public final NetworkModels.PresenceTimer visibility = new NetworkModels.PresenceTimer();

    public final NetworkModels.LossCounter loss = new NetworkModels.LossCounter();
    public final NetworkModels.SpeedRounder speed = new NetworkModels.SpeedRounder();

    /**
     * Accepts only location samples whose provider is NETWORK. qposGps below accepts only GPS, so
     * one valid sample feeds at most one of the two.
     */
    public final NetworkModels.ProviderSampleRounder qposNet = new NetworkModels.ProviderSampleRounder(LocationSource.Provider.NETWORK);

    public final NetworkModels.ProviderSampleRounder qposGps = new NetworkModels.ProviderSampleRounder(LocationSource.Provider.GPS);

    public final NetworkModels.NetworkTechCodec type = new NetworkModels.NetworkTechCodec();

    public final NetworkModels.CallSessionMode state = new NetworkModels.CallSessionMode();
    public final NetworkModels.CallEventCounter callStart = new NetworkModels.CallEventCounter();
    public final NetworkModels.CallEventCounter callEnd = new NetworkModels.CallEventCounter();
    public final NetworkModels.CallEventCounter callHoOut = new NetworkModels.CallEventCounter();
    public final NetworkModels.CallEventCounter callHoIn = new NetworkModels.CallEventCounter();
    public final NetworkModels.CallEventCounter callDropSys = new NetworkModels.CallEventCounter();
    public final NetworkModels.CallEventCounter callDropUsr = new NetworkModels.CallEventCounter();

    public final NetworkModels.DataRounder dataDlrMax = new NetworkModels.DataRounder();
    public final NetworkModels.DataRounder dataDlrUsr = new NetworkModels.DataRounder();
    public final NetworkModels.DataRounder dataUlrMax = new NetworkModels.DataRounder();
    public final NetworkModels.DataRounder dataUlrUsr = new NetworkModels.DataRounder();
    public final NetworkModels.PositiveSum dataDlv = new NetworkModels.PositiveSum();
    public final NetworkModels.PositiveSum dataUlv = new NetworkModels.PositiveSum();

    public final NetworkModels.ValueCounter gRssi = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter gBer = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter wRscp = new NetworkModels.ValueCounter();
    /**
     * Passing any byte selects the constructor that sets scale to 10. The other signal counters
     * keep the base class default.
     */
    public final NetworkModels.ValueCounter wEcio = new NetworkModels.ValueCounter((byte) 0);
    public final NetworkModels.ValueCounter lRsrp = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter lRsrq = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter lSnr = new NetworkModels.ValueCounter();
    public final NetworkModels.ValueCounter lCqi = new NetworkModels.ValueCounter();

    public final NetworkModels.VisibilityStat adjwPsc = new NetworkModels.VisibilityStat();
    public final NetworkModels.VisibilityStat adjlPci = new NetworkModels.VisibilityStat();

    /**
     * Counts feedback events by feedback type code. Keys are written and read as
     * ReleaseInfo.FeedbackType names.
     */
    public final NetworkModels.EnumNameCodec fb = new NetworkModels.EnumNameCodec();
    public final NetworkModels.MeasurementCounter fbPing = new NetworkModels.MeasurementCounter();
    public final NetworkModels.MeasurementCounter fbDnld = new NetworkModels.MeasurementCounter();
    public final NetworkModels.MeasurementCounter fbUpld = new NetworkModels.MeasurementCounter();

    public CellRecord() {
    }

    /**
     * Chains to the empty constructor, so every accumulator is created exactly as in a blank
     * record. Only cellId differs.
     */
    public CellRecord(String cellId) {
        this();
        this.cellId = cellId;
    }

}
