/*
 * Checks what the bottom bar under the map shows as the Radio helper reports service states, cells
 * and location fixes to the launched main activity. shown() asserts that a view is really visible
 * before reading its text, while hidden parts are checked through View.GONE. The first test covers
 * the status line and the location messages, the second the cell fields for GSM, CDMA and LTE and
 * the text for each service state.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.telephony.ServiceState;
import android.view.View;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.Radio;
import com.beltarex.gsmfieldtestpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom bar over the map. */
@RunWith(RobolectricTestRunner.class)
public class BottomBarFragmentTest {

    @Test
    public void serviceAndLocationMessages() throws Exception {
        Activity main = Radio.launch().get();
        // Before the service starts, the status line is shown and the message line is gone.
        assertEquals("Recording is stopped", shown(main, R.id.bottom_bar_text));
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_message).getVisibility());

        Radio.startService();
        Radio.serviceState(ServiceState.STATE_IN_SERVICE);
        // In service, the status line is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_text).getVisibility());

        // GPS switched off: the next phone change shows it.
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The GPS state shows up only with the next phone change, so a GSM cell update is sent
        // after switching it off.
        Radio.gsm(0x1234, 56, -75);
        assertEquals("GPS is off", shown(main, R.id.bottom_bar_message));

        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Radio.fix(55.75, 37.62, 25.9f);
        // An accuracy of 25.9 m is shown as 25 m, the fraction dropped; the 10.9 m fix below
        // clears the message.
        assertEquals("Insufficient location accuracy: 25 m", shown(main, R.id.bottom_bar_message));
        Radio.fix(55.75, 37.62, 10.9f);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_message).getVisibility());
    }

    @Test
    public void cellByGenerationAndServiceStates() throws Exception {
        Activity main = Radio.launch().get();
        Radio.startService();
        Radio.serviceState(ServiceState.STATE_IN_SERVICE);

        Radio.gsm(0x1234, 56, -75);
        assertEquals("EDGE", shown(main, R.id.bottom_bar_network_type));
        // The GSM cell id is shown in decimal: 0x1234 is 4660.
        assertEquals("4660", shown(main, R.id.bottom_bar_cid));
        assertEquals("LAC:", shown(main, R.id.bottom_bar_ac_label));
        assertEquals("56", shown(main, R.id.bottom_bar_ac));
        assertEquals("-75", shown(main, R.id.bottom_bar_rssi));
        // GSM shows RSSI, so the RSRP block is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_rsrp_container).getVisibility());

        Radio.cdma(0x12345, -90);
        assertEquals("CDMA", shown(main, R.id.bottom_bar_network_type));
        // CDMA shows 0x12345 as 74565 and hides the area code block.
        assertEquals("74565", shown(main, R.id.bottom_bar_cid));
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_ac_container).getVisibility());
        assertEquals("-90", shown(main, R.id.bottom_bar_rssi));

        Radio.lte(0x12345, 77, -100);
        assertEquals("LTE", shown(main, R.id.bottom_bar_network_type));
        // LTE splits the same id into id / 256 and id % 256: 74565 = 291 × 256 + 69, giving
        // "291-69".
        assertEquals("291-69", shown(main, R.id.bottom_bar_cid));
        assertEquals("TAC:", shown(main, R.id.bottom_bar_ac_label));
        assertEquals("77", shown(main, R.id.bottom_bar_ac));
        assertEquals("-100", shown(main, R.id.bottom_bar_rsrp));
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_rssi_container).getVisibility());

        Radio.serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertEquals("Out of service", shown(main, R.id.bottom_bar_text));
        // Out of service hides the whole cell block and shows the state text instead.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_cell_data_container).getVisibility());
        Radio.serviceState(ServiceState.STATE_EMERGENCY_ONLY);
        assertEquals("Emergency calls only", shown(main, R.id.bottom_bar_text));
        Radio.serviceState(ServiceState.STATE_POWER_OFF);
        assertEquals("Radio is off", shown(main, R.id.bottom_bar_text));
    }

    /** The text of a view the user sees (it and every parent up to the bar visible). */
    private static String shown(Activity main, int id) {
        TextView view = main.findViewById(id);
        // isShown is false if the view or any parent is not visible, so a value inside a hidden
        // container fails here.
        assertTrue(view.isShown());
        return view.getText().toString();
    }
}
