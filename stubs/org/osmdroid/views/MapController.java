// Stand-in for osmdroid's MapController: moves the stand-in MapView at once (no animation).
package org.osmdroid.views;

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
    public void a(org.osmdroid.a.a_2 point) {
        map.setCenter(point.a(), point.b());
    }

    /** setCenter */
    public void b(org.osmdroid.a.a_2 point) {
        map.setCenter(point.a(), point.b());
    }
}
