// Stand-in for osmdroid's GeoPoint.
package org.osmdroid.f;

import android.location.Location;

public class d implements org.osmdroid.a.a_2 {
    private final double latitude;
    private final double longitude;

    public d(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public d(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    @Override
    public double a() {
        return latitude;
    }

    @Override
    public double b() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
