package com.beltarex.gsmfieldtestlib.service;

import static org.junit.Assert.*;

import android.telephony.ServiceState;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that decide when the measuring service stores a strength marker. */
@RunWith(RobolectricTestRunner.class)
public class CellLocationReporterTest {

    @Test
    public void storesOnlyAccurateNewCellReadings() throws Exception {
        Radio.launch();
        Radio.startService();
        Radio.serviceState(ServiceState.STATE_IN_SERVICE);
        Radio.gsm(0x1234, 56, -75);

        Radio.fix(55.75, 37.62, 50);   // beyond the 10 m accuracy limit
        assertEquals(0, rows());
        Radio.fix(55.75, 37.62, 10.9f); // truncated to 10 m: within the limit
        assertEquals(1, rows());

        Radio.fix(55.80, 37.70, 8);     // moved, but no newer cell reading than the stored one
        assertEquals(1, rows());
        Radio.gsm(0x1234, 56, -75);     // a newer reading of the same cell and signal
        assertEquals(1, rows());
        Radio.gsm(0x1234, 56, -81);     // the signal changed
        assertEquals(2, rows());
    }

    private static long rows() throws Exception {
        Radio.settle();
        return CCMApplication.getDatabase().strengthMarkers.count();
    }
}
