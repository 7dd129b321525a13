// Stand-in for osmdroid's MapController: moves the stand-in MapView at once (no animation).
package org.osmdroid.views;

import org.osmdroid.api.IGeoPoint;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    /** setZoom */
    public void a(int zoomLevel) {
        map.setZoom(zoomLevel);
    }

    /** animateTo */
    public void a(IGeoPoint point) {
        map.setCenter(point.getLatitude(), point.getLongitude());
    }

    /** setCenter */
    public void b(IGeoPoint point) {
        map.setCenter(point.getLatitude(), point.getLongitude());
    }
}
