/*
 * Follows the service's foreground notification through one run: the idle text, then the text and
 * icon after each phone change from the Radio helpers, and its removal when the service is
 * destroyed. shown() also checks that just one notification is posted at each step, so each change
 * replaces the earlier one under NOTIFICATION_ID.
 */
package com.beltarex.gsmfieldtestlib.service;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.telephony.ServiceState;

import com.beltarex.gsmfieldtestlib.Radio;
import com.beltarex.gsmfieldtestpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The service's foreground notification shows the serving cell and a signal icon, updated on each phone change. */
@RunWith(RobolectricTestRunner.class)
public class SignalNotifierTest {

    @Test
    public void notificationFollowsThePhone() throws Exception {
        Radio.launch();
        ServiceController<Service> service = Radio.startService();
        Notification first = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("common_notifications", first.getChannelId());
        assertEquals("Recording signal strength", shadowOf(first).getContentText());

        Radio.serviceState(ServiceState.STATE_IN_SERVICE);
        Radio.gsm(0x1234, 56, -75);
        Notification gsm = shown();
        // CID 4660 is 0x1234 in decimal.
        assertEquals("\uD83D\uDCF6 GSM; CID: 4660; LAC: 56; RSSI: -75", shadowOf(gsm).getContentText());
        assertEquals(R.drawable.ic_signal_4, gsm.getSmallIcon().getResId());

        Radio.cdma(0x12345, -90);
        // 0x12345 shows as 74565 for CDMA.
        assertEquals("\uD83D\uDCF6 CDMA; CID: 74565; RSSI: -90", shadowOf(shown()).getContentText());

        Radio.lte(0x12345, 77, -100);
        // The same 0x12345 for LTE splits as 74565 = 291 × 256 + 69, shown as eNB-cell.
        assertEquals("\uD83D\uDCF6 LTE; CID: 291-69; TAC: 77; RSRP: -100", shadowOf(shown()).getContentText());

        Radio.serviceState(ServiceState.STATE_EMERGENCY_ONLY);
        // Out of normal service the cell details give way to a fixed text.
        assertEquals("Emergency calls only", shadowOf(shown()).getContentText());

        service.destroy();
        // Destroying the service takes the notification down.
        assertNull(shadowOf(manager()).getNotification(SignalNotifier.NOTIFICATION_ID));
    }

    private static NotificationManager manager() {
        return app().getSystemService(NotificationManager.class);
    }

    private static Notification shown() {
        assertEquals(1, shadowOf(manager()).size());
        return shadowOf(manager()).getNotification(SignalNotifier.NOTIFICATION_ID);
    }
}
