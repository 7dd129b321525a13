// Stand-in for osmdroid's IGeoPoint.
package org.osmdroid.api;

public interface IGeoPoint {
    double getLatitude();

    double getLongitude();
}
