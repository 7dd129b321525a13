package com.obletia.location;

public final class LocationSource {

    private LocationSource() {
    }

    /**
     * Where a position comes from.
     */
    public enum Provider {
        NETWORK, GPS
    }
}
