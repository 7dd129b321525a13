/*
 * Drives SmartPositionService directly by handing it Messages instead of binding to it. The tests
 * check its replies, the listeners it registers, the preferences it writes and the record file it
 * produces. send builds a Message with an optional reply Messenger and Bundle, passes it to the
 * service and idles the main looper, so any replies posted to client are in received when send
 * returns. takeReceived turns those replies into what:arg1 strings and clears the list. The codes
 * used are 3 and 4 to register and unregister a client, 1 and 2 to start and stop, 5 for user
 * data, 201 for feedback and 202 for measurements.
 */
package com.obletia.service;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.beltarex.gsmfieldtestlib.TestHost;
import com.obletia.client.MeasurementResult;
import com.obletia.client.ServiceFeedback;
import com.obletia.position.SmartPositionTypes.State;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The messages SmartPositionService takes from its clients. */
@RunWith(RobolectricTestRunner.class)
public class SmartPositionServiceTest {
    private final List<Message> received = new ArrayList<>();
    private final Handler client = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Message.obtain copies the message, because the looper recycles the original once
            // handleMessage returns.
            received.add(Message.obtain(message));
        }
    };
    /**
     * Built on the test application context rather than bound, so messages reach it only through
     * send.
     */
    private final SmartPositionService service = new SmartPositionService(app());

    private void send(int what, Messenger replyTo, Bundle data) {
        Message message = Message.obtain(null, what);
        message.replyTo = replyTo;
        if (data != null) {
            message.setData(data);
        }
        service.sendMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each message as "what:arg1"; 102 carries the State ordinal, 103 the source (1 = GPS). */
    private List<String> takeReceived() {
        List<String> codes = new ArrayList<>();
        for (Message message : received) {
            codes.add(message.what + ":" + message.arg1);
        }
        received.clear();
        return codes;
    }

    @Test
    public void startStopIdempotentClientsByBinder() {
        TestHost.grantPermissions();
        ShadowLocationManager locations = shadowOf(app().getSystemService(LocationManager.class));
        ShadowTelephonyManager phone = shadowOf(app().getSystemService(TelephonyManager.class));

        // The same client registered twice is one entry, but each registration is answered.
        send(3, new Messenger(client), null);
        send(3, new Messenger(client), null);
        String off = "102:" + State.OFF.ordinal();
        // Both registrations get the state and source pair, yet the later stop sends a single OFF,
        // so there is one entry only.
        assertEquals(List.of(off, "103:1", off, "103:1"), takeReceived());

        send(1, null, null);
        send(1, null, null);
        // A second start changes nothing: there is one state reply and one location listener.
        assertEquals(List.of("102:" + State.WAIT_SOURCE.ordinal()), takeReceived());
        assertEquals(1, locations.getLocationUpdateListeners().size());

        send(2, null, null);
        send(2, null, null);
        assertEquals(List.of(off), takeReceived());
        assertEquals(0, locations.getLocationUpdateListeners().size());
        // Stopping removes the location listener and all telephony listening, and the repeated
        // stop sends no second OFF.
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.getEventFlags());

        send(1, null, null);
        assertEquals(List.of("102:" + State.WAIT_SOURCE.ordinal()), takeReceived());

        // Unregistered through another Messenger of the same binder: nothing more arrives.
        send(4, new Messenger(client), null);
        send(2, null, null);
        assertEquals(List.of(), takeReceived());
    }

    @Test
    public void userDataStoredOnlyWithPermissions() {
        Bundle data = new Bundle();
        data.putString("user_data", "route 7");
        send(5, null, data);
        // Without granted permissions the user data is dropped rather than kept for later.
        assertNull(app().getSharedPreferences("com.obletia.service.meastracer", Context.MODE_PRIVATE).getString("userData", null));

        TestHost.grantPermissions();
        send(5, null, data);
        assertEquals("route 7", app().getSharedPreferences("com.obletia.service.meastracer", Context.MODE_PRIVATE).getString("userData", null));
    }

    @Test
    public void feedbackAndMeasurementGoToTheCurrentCell() throws Exception {
        TestHost.grantPermissions();
        ShadowTelephonyManager phone = shadowOf(app().getSystemService(TelephonyManager.class));
        phone.setSimOperator("25001");
        phone.setNetworkOperator("25001");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        send(1, null, null);
        // Starting registered this listener, and the test now calls it by hand to report service,
        // data, cell and call changes.
        PhoneStateListener engine = phone.getListener();
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        engine.onServiceStateChanged(inService);
        engine.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_EDGE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(77, 1234);
        engine.onCellLocationChanged(cell);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);

        // A dropped call: the user's report counts once, for the cell the call was on.
        engine.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, null);
        engine.onCellLocationChanged(cell);
        // Six seconds pass while the call is off-hook, before it ends.
        TestHost.runFor(Duration.ofSeconds(6));
        engine.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, null);
        send(201, null, bundle("feedback", ServiceFeedback.CREATOR, "CALL_DROPPED", 1000L));
        send(201, null, bundle("feedback", ServiceFeedback.CREATOR, "CALL_DROPPED", 20000L));

        // The same download result within 10 s counts once.
        send(202, null, bundle("measurement", MeasurementResult.CREATOR, "MEAS_DOWNLOAD", 1000L, 2048.0));
        send(202, null, bundle("measurement", MeasurementResult.CREATOR, "MEAS_DOWNLOAD", 5000L, 2048.0));
        // The ping time is a different type, so it counts separately under FB_PING.
        send(202, null, bundle("measurement", MeasurementResult.CREATOR, "MEAS_PING_TIME", 6000L, 35.0));
        // The record file is read only after this stop.
        send(2, null, null);

        String line = Files.readAllLines(new File(app().getFilesDir(), "com.obletia.service.meastracer").toPath()).get(0);
        JSONObject measured = new JSONObject(line).getJSONArray("SMPL_MEAS").getJSONObject(0);
        // The cell ID joins the operator, LAC and CID with dots: 25001, 77 and 1234.
        assertEquals("25001.77.1234", measured.getString("ID"));
        assertEquals("1", measured.getString("CALL_DROP_USR"));
        // Each feedback object maps a value to its count, both as strings.
        assertEquals("{\"2048\":\"1\"}", measured.getJSONObject("FB_DNLD").toString());
        assertEquals("{\"35\":\"1\"}", measured.getJSONObject("FB_PING").toString());
    }

    /**
     * Writes the type string and then each value as a double or a long, in the order given, and
     * rewinds so the CREATOR reads them back from the start. The order and types must match what
     * that CREATOR reads. Any value that is not a Double must be a Long, or the cast throws
     * ClassCastException. The parcel is recycled once the object has been built.
     */
    private static <T extends Parcelable> Bundle bundle(String key, Parcelable.Creator<T> creator, String type, Object... values) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(type);
        for (Object value : values) {
            if (value instanceof Double) {
                parcel.writeDouble((Double) value);
            } else {
                parcel.writeLong((Long) value);
            }
        }
        parcel.setDataPosition(0);
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, creator.createFromParcel(parcel));
        parcel.recycle();
        return bundle;
    }
}
