/*
 * Checks the OSM map fragment chosen by map source "1". It tests which stored strength markers and
 * towers the fragment shows around the reported location, how it follows later fixes, from which
 * zoom towers appear, and the balloon a tap opens. Data is stored and the location reported
 * through helpers shared with the Google map test, and settle runs after every change before
 * anything is asserted. The two markers and the two towers lie 0.3° of latitude apart, so each
 * area holds exactly one of each, and the set comparisons can tell the area's own items from the
 * rest.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import static com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapTest.reportLocation;
import static com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapTest.settle;
import static com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapTest.shownAt;
import static com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapTest.storeStrengthMarker;
import static com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapTest.storeTower;
import static com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestpro.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With map source "1" the OSM map shows the stored markers and towers of its area, follows the location, shows balloons. */
@RunWith(RobolectricTestRunner.class)
public class OsmMapTest {

    @Test
    public void showsMarkersInBoundsFollowsLocationAndShowsBalloon() throws Exception {
        TestHost.grantPermissions();
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putString(TestHost.app().getString(R.string.preference_key_pref_map_source), "1").commit();
        storeStrengthMarker(48.0, 11.0);
        storeStrengthMarker(48.3, 11.0);
        storeTower(1001, 48.0, 11.005);
        storeTower(1002, 48.3, 11.005);

        CCMMainActivity activity = Robolectric.buildActivity(CCMMainActivity.class).setup().get();
        settle();
        // The cast holds only because map source "1" puts an OsmMapFragment into the map
        // container.
        OsmMapFragment fragment = (OsmMapFragment) activity.getFragmentManager().findFragmentById(R.id.map_container);

        reportLocation(48.3, 11.0);
        settle();
        // The first fix centres the map at zoom 12, below the tower threshold, so only the
        // strength marker at 48.3 shows.
        assertEquals(12, fragment.mapView.getZoomLevel());
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.3, 11.0))), shownAt(fragment, "strengthMarkers"));
        // Towers show from zoom 13 on: the user zooms in.
        assertEquals(new HashSet<>(), shownAt(fragment, "btsMarkers"));
        fragment.mapView.getController().setZoom(14);
        settle();
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.3, 11.005))), shownAt(fragment, "btsMarkers"));
        reportLocation(48.0, 11.0);
        settle();
        assertEquals(48.0, fragment.mapView.getMapCenter().getLatitude(), 1e-9);
        assertEquals(11.0, fragment.mapView.getMapCenter().getLongitude(), 1e-9);
        // Following the new fix moves the centre but keeps the zoom the user chose instead of
        // going back to 12.
        assertEquals(14, fragment.mapView.getZoomLevel());
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.0, 11.0))), shownAt(fragment, "strengthMarkers"));
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(48.0, 11.005))), shownAt(fragment, "btsMarkers"));

        // A tap on the marker at the map centre shows its balloon.
        assertEquals(View.GONE, fragment.balloonView.getVisibility());
        // The tap lands on the map centre, where the strength marker at 48.0, 11.0 now sits; the
        // expected title and snippet must stay in step with the values storeStrengthMarker stores.
        tap(fragment.mapView, fragment.mapView.getWidth() / 2f, fragment.mapView.getHeight() / 2f);
        assertEquals(View.VISIBLE, fragment.balloonView.getVisibility());
        assertEquals("-95 dBm", ((TextView) fragment.balloonView.findViewById(R.id.title)).getText().toString());
        String snippet = ((TextView) fragment.balloonView.findViewById(R.id.snippet)).getText().toString();
        assertTrue(snippet, snippet.contains("CID: 291-69 \nTAC: 77 \nMCC: 250 \nMNC: 01 \nType: LTE \nAccuracy: 7 m"));
    }
}
