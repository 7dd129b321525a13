// Stand-in for Google Maps' LatLngBounds (southwest a, northeast b; may cross the antimeridian).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng a;
    public final LatLng b;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        a = southwest;
        b = northeast;
    }

    /** contains */
    public boolean a(LatLng point) {
        boolean inLat = point.a >= a.a && point.a <= b.a;
        boolean inLng = a.b <= b.b ? point.b >= a.b && point.b <= b.b : point.b >= a.b || point.b <= b.b;
        return inLat && inLng;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + a + ", northeast=" + b + "}";
    }
}
