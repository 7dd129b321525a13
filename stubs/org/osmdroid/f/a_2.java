// Stand-in for osmdroid's BoundingBox (b north, c south, d east, e west).
package org.osmdroid.f;

public class a_2 {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    public a_2(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    /** contains */
    public boolean a(double latitude, double longitude) {
        return latitude >= south && latitude <= north && longitude >= west && longitude <= east;
    }

    public double b() {
        return north;
    }

    public double c() {
        return south;
    }

    public double d() {
        return east;
    }

    public double e() {
        return west;
    }

    @Override
    public String toString() {
        return "N:" + north + "; E:" + east + "; S:" + south + "; W:" + west;
    }
}
