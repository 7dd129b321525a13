/*
 * Shows an osmdroid map with two marker layers loaded from the app database (signal-strength
 * records and located cells), a current-location icon and a balloon for tapped markers. Scroll and
 * zoom events, resume and phone-state changes all trigger a refresh. A refresh reads the visible
 * bounds on the UI thread, queries the database on a background executor, then posts back to add
 * new markers and drop those now outside the view. The two LatLng-keyed maps are the shared state
 * that stops duplicate markers, and clearMarkers empties them together with their overlays. The
 * camera center and zoom are saved in onPause and reapplied in onResume.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.location.LocationTracker;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.model.LocatedCell;
import com.beltarex.gsmfieldtestlib.telephony.CellStateListener;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.CellInfoFormatter;
import com.beltarex.gsmfieldtestlib.util.CellLabels;
import com.beltarex.gsmfieldtestlib.util.ColorScale;
import com.beltarex.gsmfieldtestlib.util.StrengthMarker;
import com.beltarex.gsmfieldtestlib.util.StrengthMarkers;
import com.beltarex.gsmfieldtestlib.util.ThreadHelper;
import com.beltarex.gsmfieldtestpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.SimpleLocationOverlay;

public class OsmMapFragment extends Fragment implements
        LocationTracker.Listener,
        SignalStateDispatcher.PhonesListener {

    /**
     * Non-null only between onViewCreated and onDestroyView, and the refresh methods rely on that
     * null to detect a destroyed view.
     */
    MapView mapView;
    /**
     * Inflated in onCreateView and kept hidden until a marker tap; it is added to the map as a
     * child view, so its layout params tie it to a geo position.
     */
    View balloonView;
    private SimpleLocationOverlay locationOverlay;
    /**
     * Strength and BTS markers use separate overlays, so refreshBtsMarkers can empty the BTS layer
     * when zoomed out without touching strength markers. Both overlays get a null gesture listener
     * because taps are handled in MarkerOverlay.onTap.
     */
    private MarkerOverlay<OverlayItem> strengthOverlay;
    private MarkerOverlay<OverlayItem> btsOverlay;

    // Keep in memory so we don't show duplicates after the user scrolls the map around.
    private final Map<LatLng, OverlayItem> strengthMarkers = new HashMap<>();
    /**
     * An entry must be removed here whenever its item leaves btsOverlay; a leftover key would make
     * addBtsMarkers skip that position for good.
     */
    private final Map<LatLng, OverlayItem> btsMarkers = new HashMap<>();

    // Remember the last camera view to apply it when the map re-appears.
    private double lastLatitude, lastLongitude;
    /**
     * Zero means "nothing saved yet". onResume() falls back to the fixed default center and zoom
     * 12.
     */
    private int lastZoom;

    // Marker refreshes are debounced after map scroll and zoom events.
    final Handler handler = new Handler();
    /**
     * Kept as fixed instances so that removeCallbacks can cancel the pending one before it is
     * posted again.
     */
    final Runnable strengthUpdater = () -> refreshStrengthMarkers();
    /**
     * Both refresh methods check mapView for null, because a posted runnable can still fire after
     * onDestroyView() has cleared it.
     */
    final Runnable btsUpdater = () -> refreshBtsMarkers();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes while its view is recreated, so the
        // saved camera fields keep their values.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching it; onViewCreated later adds it into the map view, and the
        // fragment_osm layout is what this method returns.
        balloonView = inflater.inflate(R.layout.layout_balloon, container, false);
        balloonView.setVisibility(View.GONE);
        return inflater.inflate(R.layout.fragment_osm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) view.findViewById(R.id.map);

        mapView.setTileSource(TileSourceFactory.MAPNIK);

        mapView.setMultiTouchControls(true);
        // Each event cancels any pending refresh and posts it again 32 ms later, so a burst of
        // events gives one query once they stop. For example, events at 0, 10 and 20 ms produce a
        // single refresh at about 52 ms. Returning false leaves the event unconsumed.
        mapView.setMapListener(new MapListener() {

            @Override
            public boolean onScroll(ScrollEvent event) {
                handler.removeCallbacks(strengthUpdater);
                handler.postDelayed(strengthUpdater, 32);
                handler.removeCallbacks(btsUpdater);
                handler.postDelayed(btsUpdater, 32);
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                handler.removeCallbacks(strengthUpdater);
                handler.postDelayed(strengthUpdater, 32);
                handler.removeCallbacks(btsUpdater);
                handler.postDelayed(btsUpdater, 32);
                return false;
            }
        });

        // The overlays are added in this order: strength, then BTS, then the location icon.
        // osmdroid draws overlays in list order, so later layers draw on top.
        strengthOverlay = new MarkerOverlay<>(new ArrayList<>(), null, getContext());
        mapView.getOverlays().add(strengthOverlay);

        btsOverlay = new MarkerOverlay<>(new ArrayList<>(), null, getContext());
        mapView.getOverlays().add(btsOverlay);

        // Tapping the balloon itself hides it again.
        balloonView.setOnClickListener(balloon -> balloon.setVisibility(View.GONE));

        // onTap replaces these layout params each time before it makes the balloon visible.
        MapView.LayoutParams layoutParams = new MapView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new org.osmdroid.util.GeoPoint(51.509865, -0.118092),
                MapView.LayoutParams.BOTTOM_CENTER, 0, 0);

        mapView.addView(balloonView, layoutParams);

        // Show current location (if available)
        Bitmap locationMarker = createLocationMarkerBitmap();
        locationOverlay = new SimpleLocationOverlay(locationMarker);

        // The hotspot is the bitmap center, so the icon is centered on the reported location; for
        // example, a 48-pixel bitmap gets hotspot (24, 24).
        locationOverlay.setPersonIcon(locationMarker, new Point(
                locationMarker.getWidth() / 2,
                locationMarker.getHeight() / 2));

        mapView.getOverlays().add(locationOverlay);
    }

    @Override
    public void onDestroyView() {
        // Nulling these lets refresh runnables still queued on the handler detect that the view is
        // gone.
        mapView = null;
        balloonView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.sendScreen("MapOSM");

        // Load the map configuration from the default shared preferences
        Configuration.getInstance().load(getContext(), PreferenceManager.getDefaultSharedPreferences(getContext()));

        // Restore the last saved camera
        if (lastLatitude != 0 && lastLongitude != 0) {
            // A saved center is used only when both coordinates are non-zero, so a saved point
            // exactly on the equator or the prime meridian falls back to the default center.
            mapView.getController().setCenter(new org.osmdroid.util.GeoPoint(lastLatitude, lastLongitude));
        } else {
            mapView.getController().setCenter(new org.osmdroid.util.GeoPoint(51.509865, -0.118092));
        }

        mapView.getController().setZoom(lastZoom != 0 ? lastZoom : 12);

        // Listeners are registered here and removed in onPause(), so callbacks only arrive between
        // these two methods.
        CCMApplication.getLocator().addListener(this);
        CCMApplication.getSignalDispatcher().addListener(this);

        // Only strength markers are requested directly here.
        refreshStrengthMarkers();
    }

    @Override
    public void onPause() {
        // onPause runs before onDestroyView, so mapView is still non-null for the camera reads
        // below.
        CCMApplication.getSignalDispatcher().removeListener(this);
        CCMApplication.getLocator().removeListener(this);

        // Emptying both overlays and both maps makes the next resume rebuild every marker from the
        // database, using the colour scheme current at that time.
        clearMarkers();

        // Remember the current camera view
        lastLatitude = mapView.getMapCenter().getLatitude();
        lastLongitude = mapView.getMapCenter().getLongitude();
        // A saved zoom of 0 cannot be told apart from "nothing saved", so onResume would use 12.
        lastZoom = mapView.getZoomLevel();

        clearMarkers();

        super.onPause();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Show current location (if available)
        if (newLocation != null && CCMApplication.getPreferences().isMapFollowsLocation()) {
            // The zoom is raised to at least 12 and is never lowered: zoom 9 becomes 12, while
            // zoom 15 stays 15. The zoom is set at once and the center is animated afterwards.
            float zoom = mapView.getZoomLevel();

            if (zoom <= 12) {
                zoom = 12;
            }

            org.osmdroid.util.GeoPoint center = new org.osmdroid.util.GeoPoint(newLocation);
            mapView.getController().setZoom((int) zoom);
            mapView.getController().animateTo(center);
        }

        // The icon is updated whether or not following is on; a null location passes null to the
        // overlay.
        locationOverlay.setLocation(newLocation != null
                ? new org.osmdroid.util.GeoPoint(newLocation)
                : null);
    }

    @Override
    public void onPhonesChanged(final CellStateListener phone0, final CellStateListener phone1, final CellStateListener phone2) {
        // Any phone-state change re-queries the strength markers for the current view; the three
        // listener arguments are not read.
        refreshStrengthMarkers();
    }


    private void refreshStrengthMarkers() {
        if (mapView == null) {
            // Safety exit
            return;
        }

        // Bounds are read on the UI thread and copied into final locals, so the background task
        // never touches the map view.
        BoundingBox bounds = mapView.getProjection().getBoundingBox();
        final double south = bounds.getLatSouth();
        final double north = bounds.getLatNorth();
        final double west = bounds.getLonWest();
        final double east = bounds.getLonEast();

        // Inverted bounds are only reported to Crashlytics; the query still runs with them.
        if (south > north || west > east) {
            String message = "Map bounds not correct: " + bounds.toString();
            Crashlytics.logException(new Exception(message));
        }

        // The query runs on the shared background executor. getView() is checked afterwards
        // because the view may have been destroyed while the query ran.
        ThreadHelper.backgroundExecutor.execute(() -> {
            final List<CellRecord> recentCells =
                    CCMApplication.getDatabase().strengthMarkers.getInBounds(south, north, west, east);

            final View view = getView();
            if (view != null) {
                // Post back to the UI thread while the view still exists.
                view.post(() -> {
                    // isResumed() stops a late result from refilling the overlays that onPause has
                    // just cleared.
                    if (isResumed()) {
                        addStrengthMarkers(recentCells);
                        removeOutOfViewStrengthMarkers();
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread. A record whose exact position is already a key is skipped, so two
     * records at the same coordinates give one marker, taken from whichever comes first.
     */
    private void addStrengthMarkers(List<CellRecord> recentCells) {
        for (CellRecord recentCell : recentCells) {
            GeoPoint position = recentCell.getPosition();
            LatLng markerPosition = new LatLng(position.latitude, position.longitude);

            // Color comes from the hue and the color scheme at insert time. An existing marker
            // keeps its color until the sets are cleared.
            if (!strengthMarkers.containsKey(markerPosition)) {
                int hue = recentCell.getHue();
                // The boolean chooses between the two colour schemes and is true only for
                // FROM_BLUE_TO_GREEN.
                int strengthColor = ColorScale.levelToColor(hue,
                        CCMApplication.getPreferences().getMarkersColorScheme() ==
                                AppPreferences.ColorScheme.FROM_BLUE_TO_GREEN);

                org.osmdroid.util.GeoPoint newMarkerPosition = new org.osmdroid.util.GeoPoint(
                        markerPosition.latitude, markerPosition.longitude);

                // The title and snippet become the balloon's two text lines in
                // MarkerOverlay.onTap.
                OverlayItem markerOptions = new OverlayItem(
                        CellInfoFormatter.formatSignalValue(recentCell),
                        CellInfoFormatter.buildCellInfoText(recentCell),
                        newMarkerPosition);

                Drawable drawable = StrengthMarkers.getMarkerDrawable(strengthColor);
                markerOptions.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                markerOptions.setMarker(drawable);
                strengthOverlay.addItem(markerOptions);

                strengthMarkers.put(markerPosition, markerOptions);
            }
        }
        // One invalidate after the loop redraws the map once for the whole batch.
        mapView.invalidate();
    }

    /**
     * Uses the bounds at the time the posted task runs, which can differ from the queried bounds
     * if the map moved in the meantime. Removing through the iterator keeps the map and the
     * overlay in step during the loop.
     */
    private void removeOutOfViewStrengthMarkers() {
        BoundingBox bounds = mapView.getProjection().getBoundingBox();
        final Iterator<Map.Entry<LatLng, OverlayItem>> iterator = strengthMarkers.entrySet().iterator();
        while (iterator.hasNext()) {
            OverlayItem marker = iterator.next().getValue();
            if (!bounds.contains(marker.getPoint().getLatitude(), marker.getPoint().getLongitude())) {
                strengthOverlay.removeItem(marker);
                iterator.remove();
            }
        }
    }

    private void refreshBtsMarkers() {
        if (mapView == null) {
            // Safety exit
            return;
        }

        final float zoom = mapView.getZoomLevel();
        // getZoomLevel gives an int here, so zoom 12 clears the layer and zoom 13 runs the query.
        // Clearing both the overlay and the map lets markers be re-added after zooming back in.
        if (zoom < 13) {
            // Hide BTS markers when zoomed out
            btsOverlay.removeAllItems();
            btsMarkers.clear();
            return;
        }

        BoundingBox bounds = mapView.getProjection().getBoundingBox();
        final double south = bounds.getLatSouth();
        final double north = bounds.getLatNorth();
        final double west = bounds.getLonWest();
        final double east = bounds.getLonEast();

        if (south > north || west > east) {
            String message = "Map bounds not correct: " + bounds.toString();
            Crashlytics.logException(new Exception(message));
        }

        // Same background-then-UI flow as refreshStrengthMarkers, but against the btsMarkers
        // table.
        ThreadHelper.backgroundExecutor.execute(() -> {
            final List<LocatedCell> recentCells =
                    CCMApplication.getDatabase().btsMarkers.getInBounds(south, north, west, east);

            final View view = getView();
            if (view != null) {
                // Post back to the UI thread while the view still exists.
                view.post(() -> {
                    if (isResumed()) {
                        addBtsMarkers(recentCells);
                        removeOutOfViewBtsMarkers();
                    }
                });
            }
        });
    }

    /**
     * Every BTS marker uses the same uncoloured drawable; duplicates are filtered by position, as
     * with strength markers.
     */
    private void addBtsMarkers(List<LocatedCell> recentCells) {
        for (LocatedCell recentCell : recentCells) {
            GeoPoint position = recentCell.getPosition();
            LatLng markerPosition = new LatLng(position.latitude, position.longitude);

            if (!btsMarkers.containsKey(markerPosition)) {
                Drawable drawable = StrengthMarker.getMarkerDrawable();

                org.osmdroid.util.GeoPoint newMarkerPosition = new org.osmdroid.util.GeoPoint(
                        markerPosition.latitude, markerPosition.longitude);

                OverlayItem markerOptions = new OverlayItem(
                        CellLabels.describeCellId(recentCell),
                        CellLabels.describeLocation(recentCell),
                        newMarkerPosition);

                markerOptions.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                markerOptions.setMarker(drawable);
                btsOverlay.addItem(markerOptions);

                btsMarkers.put(markerPosition, markerOptions);
            }
        }
        mapView.invalidate();
    }

    private void removeOutOfViewBtsMarkers() {
        BoundingBox bounds = mapView.getProjection().getBoundingBox();
        final Iterator<Map.Entry<LatLng, OverlayItem>> iterator = btsMarkers.entrySet().iterator();
        while (iterator.hasNext()) {
            OverlayItem marker = iterator.next().getValue();
            if (!bounds.contains(marker.getPoint().getLatitude(), marker.getPoint().getLongitude())) {
                btsOverlay.removeItem(marker);
                iterator.remove();
            }
        }
    }

    /**
     * Draws the location drawable into a square ARGB bitmap sized by location_marker_size;
     * setBounds scales the drawable to fill it.
     */
    private Bitmap createLocationMarkerBitmap() {
        int markerSize = getResources().getDimensionPixelSize(R.dimen.location_marker_size);
        Drawable locationIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_marker_location);

        Canvas canvas = new Canvas();
        Bitmap locationMarker = Bitmap.createBitmap(
                markerSize,
                markerSize,
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(locationMarker);
        locationIcon.setBounds(0, 0, markerSize, markerSize);
        locationIcon.draw(canvas);
        return locationMarker;
    }

    /**
     * Each overlay is cleared together with its map. Clearing only the map would leave orphan
     * items, and clearing only the overlay would leave keys that block re-adding.
     */
    private void clearMarkers() {
        strengthOverlay.removeAllItems();
        strengthMarkers.clear();
        btsOverlay.removeAllItems();
        btsMarkers.clear();
    }

    /**
     * Runs synchronously and needs a live view. The cache is copied into a new immutable bitmap
     * before it is destroyed, so the listener gets a bitmap independent of the cache.
     */
    public void captureMap(final CCMMainActivity.BitmapListener listener) {
        mapView.buildDrawingCache();
        Bitmap bitmap = mapView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        mapView.destroyDrawingCache();
        listener.onBitmapReady(bitmap);
    }

    /**
     * Item overlay that adds only tap handling: it moves the single shared balloonView to the
     * tapped item and fills in its text.
     */
    private class MarkerOverlay<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {

        MarkerOverlay(List<Item> pList, OnItemGestureListener<Item> pOnItemGestureListener, Context pContext) {
            super(pList, pOnItemGestureListener, pContext);
        }

        @Override
        protected boolean onTap(int index) {
            OverlayItem item = getItem(index);

            // Place the balloon both on top and in the middle of the marker.
            IGeoPoint coords = item.getPoint();
            // The y offset is minus half of strength_marker_size, with integer division after the
            // cast; for example, a 40-pixel size gives -20.
            MapView.LayoutParams layoutParams = new MapView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new org.osmdroid.util.GeoPoint(
                    coords.getLatitude(), coords.getLongitude()), MapView.LayoutParams.BOTTOM_CENTER, 0,

                    -1 * (int) OsmMapFragment.this.getResources().getDimension(R.dimen.strength_marker_size) / 2);

            ((TextView) balloonView.findViewById(R.id.title)).setText(item.getTitle());
            ((TextView) balloonView.findViewById(R.id.snippet)).setText(item.getSnippet());

            balloonView.setLayoutParams(layoutParams);
            balloonView.setVisibility(View.VISIBLE);
            // The map pans so the tapped marker is centered.
            mapView.getController().animateTo(coords);

            // Returning true consumes the tap.
            return true;
        }
    }
}
