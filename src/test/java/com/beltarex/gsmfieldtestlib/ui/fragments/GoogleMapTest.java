/*
 * Runs the main activity with its Google map fragment and checks which stored strength markers and
 * towers it places, where the camera goes after a GPS fix, and what a marker's info window says.
 * The static helpers store rows through the application database, simulate GPS fixes, let
 * background queries settle, tap the map view and read the fragment's private marker maps by
 * reflection. Shown markers are compared as sets of LatLng positions, so their order does not
 * matter.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestlib.util.ThreadHelper;
import com.beltarex.gsmfieldtestpro.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Google map shows the stored markers and towers of its visible area, follows the location, opens info windows. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapTest {

    /** Stores an LTE strength marker (asu 30, RSRP -95 dBm, accuracy 7 m). */
    static void storeStrengthMarker(double lat, double lon) {
        // The cell id 0x12345 and operator "25001" show up later in the snippet as "291-69", MCC
        // 250 and MNC 01.
        CCMApplication.getDatabase().strengthMarkers.insert(new CellId(0x12345, 77, "25001", 4),
                new CellData(1_600_000_000_000L, 30, -95), new GeoPoint(lat, lon, 7));
    }

    static void storeTower(int cid, double lat, double lon) {
        // Keys are column names of the tower table; insertAll takes a list, built here as a
        // mutable ArrayList holding one row.
        ContentValues tower = new ContentValues();
        tower.put("raw_cid", cid);
        tower.put("area_code", 300);
        tower.put("operator_numeric", "25002");
        tower.put("network_technology", 1);
        tower.put("lat", lat);
        tower.put("lon", lon);
        CCMApplication.getDatabase().btsMarkers.insertAll(new ArrayList<>(Arrays.asList(tower)));
    }

    /** The GPS reports a fix; the tracker is started as CCMService starts it. */
    static void reportLocation(double lat, double lon) {
        // Updates are started before the fix is simulated, so a listener is registered to receive
        // it.
        CCMApplication.getLocator().startUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        // The fix is stamped with the current time and 5 m accuracy.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Lets the map's background queries finish and their results reach the main thread. */
    static void settle() throws Exception {
        // Each round gives posted results 100 ms of looper time, then blocks on an empty task from
        // the background executor so background work gets a turn; three rounds allow for a result
        // that starts a further query.
        for (int i = 0; i < 3; i++) {
            TestHost.runFor(Duration.ofMillis(100));
            ThreadHelper.backgroundExecutor.submit(() -> { }).get();
        }
        TestHost.runFor(Duration.ofMillis(100));
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A press and release at one point, 50 ms apart, with no meta keys, dispatched as a single
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The positions the map fragment currently shows markers at (its own record of them). */
    static Object shownAt(Object fragment, String field) throws Exception {
        // The field is private, so setAccessible is needed to read it; its keys are copied into a
        // new HashSet, a snapshot compared by set equality.
        Field f = fragment.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return new HashSet<>(((Map<?, ?>) f.get(fragment)).keySet());
    }

    @Test
    public void showsMarkersInBoundsFollowsLocationAndOpensInfoWindow() throws Exception {
        TestHost.grantPermissions();
        // Two markers 0.3 degrees of latitude apart, each with a tower 0.02 degrees east, so each
        // fix should show one pair and not the other.
        storeStrengthMarker(48.0, 11.0);
        storeStrengthMarker(48.3, 11.0);
        storeTower(1001, 48.0, 11.02);
        storeTower(1002, 48.3, 11.02);

        CCMMainActivity activity = Robolectric.buildActivity(CCMMainActivity.class).setup().get();
        settle();
        GoogleMapFragment fragment = (GoogleMapFragment) activity.getFragmentManager().findFragmentById(R.id.map_container);

        reportLocation(48.3, 11.0);
        settle();
        // At the fix at 48.3 only the pair there is shown; the pair at 48.0 lies outside the
        // visible area.
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.3, 11.0))), shownAt(fragment, "markers"));
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.3, 11.02))), shownAt(fragment, "towerMarkers"));
        reportLocation(48.0, 11.0);
        settle();

        // A one-element array lets the lambda hand out the map; the 10 ms of looper time runs the
        // callback.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        TestHost.runFor(Duration.ofMillis(10));
        CameraPosition camera = map[0].getCameraPosition();
        assertEquals(new LatLng(48.0, 11.0), camera.target);
        // After the second fix the camera is centred on it at zoom 12, and the shown markers
        // switch to the pair at 48.0.
        assertEquals(12f, camera.zoom, 0f);
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.0, 11.0))), shownAt(fragment, "markers"));
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.0, 11.02))), shownAt(fragment, "towerMarkers"));

        // A tap on the marker at the camera target (centre of the area below the 160 px top padding).
        View surface = fragment.getView();
        tap(surface, surface.getWidth() / 2f, (160 + surface.getHeight()) / 2f);
        // The title is the stored RSRP of -95 dBm; the snippet lists the cell id split as 291-69,
        // TAC 77, MCC and MNC taken from "25001", and the stored accuracy of 7 m.
        assertEquals("-95 dBm", ((TextView) surface.findViewById(R.id.title)).getText().toString());
        String snippet = ((TextView) surface.findViewById(R.id.snippet)).getText().toString();
        assertTrue(snippet, snippet.contains("CID: 291-69 \nTAC: 77 \nMCC: 250 \nMNC: 01 \nType: LTE \nAccuracy: 7 m"));
    }
}
