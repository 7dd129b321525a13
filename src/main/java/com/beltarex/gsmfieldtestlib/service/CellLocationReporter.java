/*
 * Turns phone cell updates and location fixes into stored signal-strength markers. Each of the two
 * callbacks updates its cached input and calls reportCell, which needs both a location and a phone
 * state. reportCell drops the event unless the fix is accurate enough and the picked phone has a
 * current cell with an id. The cell or its signal must also differ from that phone's previous one,
 * and the sample must be newer than the last one stored. Samples that pass every check are written
 * on a background executor.
 */
package com.beltarex.gsmfieldtestlib.service;

import android.location.Location;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.location.LocationTracker;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellSignal;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.telephony.CellStateListener;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.util.ThreadHelper;

/**
 * Aggregates cell state and location updates and stores them into database
 */
public class CellLocationReporter
        implements LocationTracker.Listener, SignalStateDispatcher.PhonesListener {

    /**
     * Timestamp of the last sample handed to the database; it starts at 0, so the first sample
     * with a positive timestamp passes the age check.
     */
    private long lastTimestamp;
    private CellStateListener primaryCells;
    private CellStateListener secondaryCells;
    private CellStateListener tertiaryCells;
    private Location lastLocation;

    @Override
    public void onPhonesChanged(CellStateListener primaryActivePhone,
            CellStateListener secondaryPhone, CellStateListener tertiaryPhone) {
        primaryCells = primaryActivePhone;
        secondaryCells = secondaryPhone;
        tertiaryCells = tertiaryPhone;

        reportCell();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        reportCell();
    }

    private void reportCell() {
        // not ready yet
        if (lastLocation == null) {
            return;
        }

        // location is too inaccurate
        if ((int) lastLocation.getAccuracy()
                > CCMApplication.getPreferences().getLocationAccuracyLimit()) {
            return;
        }

        CellStateListener listener = SignalStateDispatcher.pickPhone(primaryCells, secondaryCells, tertiaryCells);
        // no phone to take the cell from
        if (listener == null) {
            return;
        }

        CellSignal signal = listener.getCurrentCell();
        // this phone has no current signal
        if (signal == null) {
            return;
        }

        CellId cell = signal.getCell();
        CellData data = signal.getSignal();

        // cell lacks id
        if (cell.rawCid == -1) {
            return;
        }

        signal = listener.getPreviousCell();

        // cell is the same
        if (signal != null) {
            CellId prevCell = signal.getCell();
            CellData prevData = signal.getSignal();
            // A sample counts as unchanged only if cell id, area code, asu and rsrp all match; for
            // example, the same cell with rsrp -95 instead of -100 is stored again.
            if ((cell.rawCid == prevCell.rawCid)
                    && (cell.areaCode == prevCell.areaCode)
                    && (data.asu == prevData.asu)
                    && (data.rsrp == prevData.rsrp)) {
                return;
            }
        }

        // new data is older than already stored data
        if (data.timestamp <= lastTimestamp) {
            return;
        }
        // This is updated before the insert is queued, so a later call with the same timestamp is
        // rejected even while the write is still pending.
        lastTimestamp = data.timestamp;

        final GeoPoint location = new GeoPoint(
                lastLocation.getLatitude(), lastLocation.getLongitude(),
                (int) lastLocation.getAccuracy());

        // cell, data and location are captured by the lambda and read on the executor thread after
        // reportCell has returned.
        ThreadHelper.backgroundExecutor.execute(() ->
                CCMApplication.getDatabase().strengthMarkers.insertIfAbsent(
                        cell, data, location, 10));
    }
}
