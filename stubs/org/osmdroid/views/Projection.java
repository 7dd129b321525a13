// Stand-in for osmdroid's Projection: Web Mercator (256-px tiles) around the map centre.
package org.osmdroid.views;

import android.graphics.Point;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;

/**
 * Converts between latitude/longitude and view pixels using Web Mercator at one zoom level, with
 * 256·2^zoom pixels across the world and the given centre at the middle of the view; toPixels uses
 * the nearest wrapped copy of the longitude.
 */
public class Projection {
    private static final double MAX_LATITUDE = 85.05112877980659;

    private final double centerX;
    private final double centerY;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(double latitude, double longitude, int zoom, int width, int height) {
        centerX = mercatorX(longitude);
        centerY = mercatorY(latitude);
        worldSize = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }

    private double longitudeAt(float x) {
        return (centerX + (x - width / 2f) / worldSize) * 360 - 180;
    }

    private double latitudeAt(float y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (centerY + (y - height / 2f) / worldSize)))));
    }

    public Point toPixels(IGeoPoint point) {
        double dx = (mercatorX(point.getLongitude()) - centerX) * worldSize;
        dx -= Math.floor(dx / worldSize + 0.5) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + (mercatorY(point.getLatitude()) - centerY) * worldSize));
    }

    GeoPoint fromPixels(float x, float y) {
        return new GeoPoint(latitudeAt(y), ((longitudeAt(x) + 180) % 360 + 360) % 360 - 180);
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(Math.min(MAX_LATITUDE, latitudeAt(0)), Math.min(180, longitudeAt(width)),
                Math.max(-MAX_LATITUDE, latitudeAt(height)), Math.max(-180, longitudeAt(0)));
    }
}
