// Stand-in for Google Maps' VisibleRegion: only the bounds (field e) are kept.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds e;

    public VisibleRegion(LatLngBounds latLngBounds) {
        e = latLngBounds;
    }
}
