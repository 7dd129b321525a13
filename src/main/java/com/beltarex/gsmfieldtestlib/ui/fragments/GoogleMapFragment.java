/*
 * Shows recorded signal-strength markers and, at close zoom, tower markers on a Google map,
 * loading only what lies in the visible region. Camera idle events debounce two reload tasks
 * through one Handler. Each reload queries the database on a background executor, then posts back
 * to the view, so the map and the marker maps are touched on the UI thread and only while resumed.
 * Two maps keyed by LatLng track what is drawn, so each reload adds only new positions and prunes
 * those that have left the view. Location and phone listeners are registered in onResume and
 * removed in onPause, which also clears every marker.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.location.LocationTracker;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.model.LocatedCell;
import com.beltarex.gsmfieldtestlib.telephony.CellStateListener;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.CellInfoFormatter;
import com.beltarex.gsmfieldtestlib.util.CellLabels;
import com.beltarex.gsmfieldtestlib.util.ColorScale;
import com.beltarex.gsmfieldtestlib.util.StrengthMarker;
import com.beltarex.gsmfieldtestlib.util.StrengthMarkers;
import com.beltarex.gsmfieldtestlib.util.ThreadHelper;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestpro.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Google Map fragment
 */

public class GoogleMapFragment extends SupportMapFragment implements OnMapReadyCallback,
  LocationTracker.Listener, SignalStateDispatcher.PhonesListener {

  /**
   * Null until onMapReady runs; the load methods, the location handler and takeSnapshot return
   * early while it is null.
   */
  private GoogleMap map;
  /**
   * Signal markers currently drawn, keyed by position; a second record at the same LatLng is
   * skipped, so only the first one drawn appears.
   */
  private final Map<LatLng, Marker> markers = new HashMap<>();
  /**
   * Tower markers are kept apart so they can be hidden by zoom level without touching the signal
   * markers.
   */
  private final Map<LatLng, Marker> towerMarkers = new HashMap<>();
  private final Handler handler = new Handler();
  /**
   * Held as fields so the same Runnable instances can be removed from the handler before
   * reposting, which is what makes the debounce work.
   */
  private final Runnable updateMarkersTask = () -> loadMarkersInBounds();
  private final Runnable updateTowersTask = () -> loadTowersInBounds();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The map is delivered later to onMapReady; until then map stays null.
    getMapAsync(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    Analytics.sendScreen("MapGoogle");
    CCMApplication.getLocator().addListener(this);
    CCMApplication.getSignalDispatcher().addListener(this);
  }

  @Override
  public void onPause() {
    CCMApplication.getSignalDispatcher().removeListener(this);
    CCMApplication.getLocator().removeListener(this);
    // Remove all markers from the map
    clearAllMarkers();
    super.onPause();
  }

  @Override
  public void onMapReady(GoogleMap gmap) {
    map = gmap;
    map.getUiSettings().setMapToolbarEnabled(false);
    map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
    map.setOnInfoWindowClickListener(Marker::hideInfoWindow);
    // Each idle cancels any pending reload and schedules a new one 32 ms later, so several idle
    // events within 32 ms lead to a single load of each kind.
    map.setOnCameraIdleListener(() -> {
      handler.removeCallbacks(updateMarkersTask);
      handler.postDelayed(updateMarkersTask, 32);
      
      handler.removeCallbacks(updateTowersTask);
      handler.postDelayed(updateTowersTask, 32);
    });

    // The my-location layer is enabled only when fine location is already granted; the 160 px top
    // padding shifts the map's built-in controls down by that amount.
    Context context = getContext();
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
      == PackageManager.PERMISSION_GRANTED) {
      map.setMyLocationEnabled(true);
      map.setPadding(0, 160, 0, 0);
    }
    // First load of signal markers; tower markers are loaded only by the camera idle task.
    loadMarkersInBounds();
  }

  private void loadMarkersInBounds() {
    if (map == null) {
      return;
    }

    // Load markers on background thread
    LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
    double minLat = latLngBounds.southwest.latitude;
    double maxLat = latLngBounds.northeast.latitude;
    double minLng = latLngBounds.southwest.longitude;
    double maxLng = latLngBounds.northeast.longitude;
    // Bounds are only reported, not corrected, and the query still runs with them; for example, a
    // view spanning the 180th meridian has a southwest longitude of 170 and a northeast longitude
    // of -170.
    if (minLat > maxLat || minLng > maxLng) {
      // Report inconsistent bounds
      Crashlytics.logException(new Exception("Map bounds not correct: " + latLngBounds.toString()));
    }
    // The bounds are read into locals on the UI thread first, because the GoogleMap object must be
    // used from the main thread and not from the executor.
    ThreadHelper.backgroundExecutor.execute(() -> {
      List<CellRecord> list = CCMApplication.getDatabase().strengthMarkers.getInBounds(
        minLat, maxLat, minLng, maxLng);
      // Jump back on UI thread
      View view = getView();
      if (view != null) {
        view.post(() -> {
          // A result arriving after onPause is dropped, so markers are never added back after
          // clearAllMarkers has run.
          if (isResumed()) {
            addMarkers(list);
            // Adding first and then pruning against the current visible region keeps markers still
            // in view and drops those the camera has left.
            removeOutOfBoundsMarkers();
          }
        });
      }
    });
  }

  private void addMarkers(List<CellRecord> list) {
    for (CellRecord marker : list) {
      GeoPoint point = marker.getPosition();
      LatLng pos = new LatLng(point.latitude, point.longitude);
      // Positions already drawn are kept as they are, so their color and text are not refreshed
      // until the marker is removed and loaded again.
      if (markers.containsKey(pos)) {
        continue;
      }

      // The second argument is true only for the blue-to-green scheme; every other scheme passes
      // false.
      int markerColor = ColorScale.levelToColor(marker.getHue(),
        CCMApplication.getPreferences().getMarkersColorScheme()
          == AppPreferences.ColorScheme.FROM_BLUE_TO_GREEN);
      Bitmap icon = StrengthMarkers.getMarker(markerColor);
      BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);
      // An anchor of 0.5, 0.5 centers the icon on the point; the title and snippet are what
      // MarkerInfoWindowAdapter shows.
      MarkerOptions markerOptions = new MarkerOptions()
        .position(pos)
        .icon(markerIcon)
        .anchor(0.5f, 0.5f)
        .title(CellInfoFormatter.formatSignalValue(marker))
        .snippet(CellInfoFormatter.buildCellInfoText(marker));
      Marker markerImage = map.addMarker(markerOptions);
      markers.put(pos, markerImage);
    }
  }

  private void removeOutOfBoundsMarkers() {
    for (Iterator<Map.Entry<LatLng, Marker>> it = markers.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<LatLng, Marker> entry = it.next();
      Marker currentMarker = entry.getValue();
      // The visible bounds are read again for each entry, so pruning uses the camera at this
      // moment rather than at query time.
      if (!map.getProjection().getVisibleRegion().latLngBounds.contains(currentMarker.getPosition())) {
        currentMarker.remove();
        it.remove();
      }
    }
  }
  
  private void loadTowersInBounds() {
    if (map == null) {
      return;
    }
    
    // Towers are drawn only at zoom 12 or closer; at zoom 11.5, for example, every tower marker is
    // removed and no query runs.
    boolean towersVisible = map.getCameraPosition().zoom >= 12;
    if (!towersVisible) {
      for (Iterator<Map.Entry<LatLng, Marker>> it = towerMarkers.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<LatLng, Marker> entry = it.next();
        Marker currentMarker = entry.getValue();
        currentMarker.remove();
        it.remove();
      }
      return;
    }

    // Load markers on background thread
    LatLngBounds latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
    double minLat = latLngBounds.southwest.latitude;
    double maxLat = latLngBounds.northeast.latitude;
    double minLng = latLngBounds.southwest.longitude;
    double maxLng = latLngBounds.northeast.longitude;
    if (minLat > maxLat || minLng > maxLng) {
      // Report inconsistent bounds
      Crashlytics.logException(new Exception("Map bounds not correct: " + latLngBounds.toString()));
    }
    // Uses the same background query and UI-thread hand-off as loadMarkersInBounds, but against
    // the tower table.
    ThreadHelper.backgroundExecutor.execute(() -> {
      List<LocatedCell> list = CCMApplication.getDatabase().btsMarkers.getInBounds(
        minLat, maxLat, minLng, maxLng);
      // Jump back on UI thread
      View view = getView();
      if (view != null) {
        view.post(() -> {
          if (isResumed()) {
            addTowerMarkers(list);
            removeOutOfBoundsTowers();
          }
        });
      }
    });
  }

  private void addTowerMarkers(List<LocatedCell> list) {
    for (LocatedCell tower : list) {
      GeoPoint point = tower.getPosition();
      LatLng pos = new LatLng(point.latitude, point.longitude);
      if (towerMarkers.containsKey(pos)) {
        continue;
      }

      // Every tower gets the same bitmap; only the title and snippet differ between towers.
      BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(StrengthMarker.getMarkerBitmap());
      MarkerOptions markerOptions = new MarkerOptions()
        .position(pos)
        .icon(markerIcon)
        .anchor(0.5f, 0.5f)
        .title(CellLabels.describeCellId(tower))
        .snippet(CellLabels.describeLocation(tower));
      Marker markerImage = map.addMarker(markerOptions);
      towerMarkers.put(pos, markerImage);
    }
  }

  private void removeOutOfBoundsTowers() {
    for (Iterator<Map.Entry<LatLng, Marker>> it = towerMarkers.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<LatLng, Marker> entry = it.next();
      Marker currentMarker = entry.getValue();
      if (!map.getProjection().getVisibleRegion().latLngBounds.contains(currentMarker.getPosition())) {
        currentMarker.remove();
        it.remove();
      }
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // Moves the camera only when the follow-location preference is on, and raises the zoom to at
    // least 12: zoom 9 becomes 12, while 15 stays 15.
    if (location != null && map != null && CCMApplication.getPreferences().isMapFollowsLocation()) {
      CameraPosition position = map.getCameraPosition();
      float zoom = position.zoom;
      zoom = zoom > 12 ? zoom : 12;
      CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
        .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(zoom).build());
      // moveCamera jumps to the new position without animation.
      map.moveCamera(cameraUpdate);
    }
  }

  @Override
  public void onPhonesChanged(CellStateListener slot0Phone,
                              CellStateListener slot1Phone, CellStateListener defaultPhone) {
    // Only signal markers are reloaded on phone changes; the three phone arguments are not used.
    loadMarkersInBounds();
  }

  /**
   * Removes each marker both from the map and from its tracking map, so later loads re-add
   * everything that is in view.
   */
  private void clearAllMarkers() {
    for (Iterator<Map.Entry<LatLng, Marker>> it = markers.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<LatLng, Marker> entry = it.next();
      Marker currentMarker = entry.getValue();
      currentMarker.remove();
      it.remove();
    }
    for (Iterator<Map.Entry<LatLng, Marker>> it = towerMarkers.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<LatLng, Marker> entry = it.next();
      Marker currentMarker = entry.getValue();
      currentMarker.remove();
      it.remove();
    }
  }

  /**
   * Before the map is ready nothing is requested, so the listener is not called in that case.
   */
  public void takeSnapshot(CCMMainActivity.BitmapListener listener) {
    if (map != null) {
      GoogleMap.SnapshotReadyCallback snapshotReadyCallback = SnapshotCallback.create(listener);
      map.snapshot(snapshotReadyCallback);
    }
  }

  class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Returning null keeps the default window frame and makes the map ask getInfoContents for the
     * inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
      return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
      Context context = getContext();
      LayoutInflater inflater = LayoutInflater.from(context);
      // The parent supplies layout params only; attachToRoot is false, so the inflated view stays
      // unattached for the map to render.
      ViewGroup parent = (ViewGroup) getView();
      View v = inflater.inflate(R.layout.layout_info_window_contents, parent, false);
      TextView title = ((TextView) v.findViewById(R.id.title));
      title.setText(marker.getTitle());
      TextView snippet = ((TextView) v.findViewById(R.id.snippet));
      snippet.setText(marker.getSnippet());
      return v;
    }
  }

}
