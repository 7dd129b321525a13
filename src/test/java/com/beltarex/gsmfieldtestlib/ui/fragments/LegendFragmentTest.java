/*
 * Drives the map legend through the radio helpers and checks the pointer, the minimum label and
 * the bar drawable as readings change. A GSM reading and then an LTE reading move the pointer and
 * switch the minimum label, and stopping the service clears the pointer. Preferences committed
 * while the activity is stopped then swap the bar image and hide the legend once it restarts. The
 * two helpers read the pointer view's private position field by reflection, and the bar drawable's
 * source resource through its Robolectric shadow.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.Radio;
import com.beltarex.gsmfieldtestpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The legend over the map. */
@RunWith(RobolectricTestRunner.class)
public class LegendFragmentTest {

    @Test
    public void pointerLabelBarAndVisibility() throws Exception {
        ActivityController<? extends Activity> controller = Radio.launch();
        Activity main = controller.get();
        ServiceController<Service> service = Radio.startService();
        Radio.serviceState(ServiceState.STATE_IN_SERVICE);

        Radio.gsm(0x1234, 56, -75);
        // -75 dBm is ASU 19 on the 0 to 31 GSM scale, so the pointer sits at 19/31 of the bar.
        assertEquals(19 / 31f, pointer(main), 1e-6f);
        assertEquals("-113 dBm", ((TextView) main.findViewById(R.id.min_value)).getText().toString());
        Radio.lte(0x12345, 77, -100);
        // -100 dBm lies 40 above the -140 minimum of a range 97 wide, giving 40/97.
        assertEquals(40 / 97f, pointer(main), 1e-6f);
        assertEquals("-140 dBm", ((TextView) main.findViewById(R.id.min_value)).getText().toString());
        assertEquals(R.drawable.bg_legend_common, bar(main));

        service.destroy();
        // -1 marks that there is no reading once the service is gone.
        assertEquals(-1f, pointer(main), 0f);

        // Back from the preferences with the blue-to-green scheme and the legend switched off.
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.preference_key_pref_markers_color_scheme), "1")
                .putBoolean(app().getString(R.string.preference_key_pref_map_legend_visibility), false).commit();
        // The preferences were committed while the activity was stopped, so this restart and
        // resume are what pick them up.
        controller.restart().start().resume();
        assertEquals(R.drawable.bg_legend_alternative, bar(main));
        assertEquals(View.GONE, main.findViewById(R.id.legend_fragment).getVisibility());
    }

    private static float pointer(Activity main) {
        return ReflectionHelpers.getField(main.findViewById(R.id.pointer), "position");
    }

    private static int bar(Activity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.legend_bar)).getDrawable()).getCreatedFromResId();
    }
}
