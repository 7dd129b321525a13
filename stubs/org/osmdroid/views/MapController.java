// Stand-in for osmdroid's MapController: moves the stand-in MapView at once (no animation).
package org.osmdroid.views;

import org.osmdroid.api.IGeoPoint;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void setZoom(int zoomLevel) {
        map.setZoom(zoomLevel);
    }

    public void animateTo(IGeoPoint point) {
        map.setCenter(point.getLatitude(), point.getLongitude());
    }

    public void setCenter(IGeoPoint point) {
        map.setCenter(point.getLatitude(), point.getLongitude());
    }
}
