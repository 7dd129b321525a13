/*
 * Drives the whole measuring path through the Radio helpers: launch the main screen, start the
 * service, feed a service state, a GSM reading and a GPS fix, then read back the one stored
 * marker. The second half stops the service with the toggle and shows that readings after that
 * store nothing. The second test starts with storage permission missing and shows the toggle stays
 * off until the permission result grants it.
 */
package com.beltarex.gsmfieldtestlib.service;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.telephony.ServiceState;
import android.widget.ToggleButton;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.Radio;
import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestpro.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The service toggle starts the measuring service, which stores what the phone and the GPS report. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    @Test
    public void toggleOnStoresStrengthMarkersAndToggleOffStops() throws Exception {
        CCMMainActivity main = Radio.launch().get();
        ServiceController<Service> service = Radio.startService();
        assertTrue(service.get() instanceof CCMService);
        // The service runs in the foreground under the notifier's fixed id.
        assertEquals(SignalNotifier.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(CCMService.ServiceState.ServiceOn, CCMApplication.getInstance().getServiceState());

        Radio.serviceState(ServiceState.STATE_IN_SERVICE);
        Radio.gsm(0x1234, 56, -75);
        Radio.fix(55.75, 37.62, 8);
        Radio.settle();

        List<CellRecord> rows = CCMApplication.getDatabase().strengthMarkers.getInBounds(-90, 90, -180, 180);
        assertEquals(1, rows.size());
        CellRecord row = rows.get(0);
        assertEquals(0x1234, row.getCell().rawCid);
        assertEquals(56, row.getCell().areaCode);
        assertEquals(1, row.getCell().radioType);
        // The expected 19 is (-75 + 113) / 2.
        assertEquals(19, row.getSignal().asu); // -75 dBm
        assertEquals(55.75, row.getPosition().latitude, 1e-9);
        assertEquals(8, row.getPosition().accuracy);

        ToggleButton toggle = main.findViewById(R.id.action_bar_service_toggle_button);
        toggle.performClick();
        assertFalse(toggle.isChecked());
        // Robolectric only records the stop request; the test destroys the service itself on the
        // next line, as the system would.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(CCMService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertEquals(CCMService.ServiceState.ServiceOff, CCMApplication.getInstance().getServiceState());

        Radio.gsm(0x1235, 56, -75);
        Radio.fix(55.80, 37.62, 8);
        Radio.settle();
        // Still one row: the new cell and position arrive after the service is gone.
        assertEquals(1, CCMApplication.getDatabase().strengthMarkers.count());
    }

    @Test
    public void missingPermissionTurnsToggleOffAndAsks() throws Exception {
        // Storage and coarse location stay ungranted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        CCMMainActivity main = Robolectric.buildActivity(CCMMainActivity.class).setup().get();
        TestHost.runFor(Duration.ofMillis(100));

        ToggleButton toggle = main.findViewById(R.id.action_bar_service_toggle_button);
        assertFalse(toggle.isChecked());
        // With the toggle off, the service start is not even requested.
        assertNull(shadowOf(app()).getNextStartedService());
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Only the storage permission is requested, although coarse location is missing as well.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        TestHost.grantPermissions();
        // The permissions are granted before the callback runs, as the system does; 0 is
        // PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertTrue(toggle.isChecked());
        assertEquals(CCMService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
