package com.beltarex.gsmfieldtestlib.model;

/** A measurement position: latitude and longitude in degrees, accuracy in metres (0 = unknown). */
public class GeoPoint {

    public final double latitude;
    public final double longitude;
    public final int accuracy;

    public GeoPoint(double latitude, double longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    /**
     * Points are equal when latitude, longitude and accuracy all match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof GeoPoint)) {
            return false;
        }
        GeoPoint other = (GeoPoint) o;
        if (Double.compare(other.latitude, latitude) != 0) {
            return false;
        }
        if (Double.compare(other.longitude, longitude) != 0) {
            return false;
        }
        return other.accuracy == accuracy;
    }
}
