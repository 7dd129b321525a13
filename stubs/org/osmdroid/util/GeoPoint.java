// Stand-in for osmdroid's GeoPoint.
package org.osmdroid.util;

import android.location.Location;

import org.osmdroid.api.IGeoPoint;

public class GeoPoint implements IGeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The Location's altitude is dropped, unlike osmdroid, which keeps it.
     */
    public GeoPoint(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
