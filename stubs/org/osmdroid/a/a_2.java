// Stand-in for osmdroid's IGeoPoint (a = latitude, b = longitude).
package org.osmdroid.a;

public interface a_2 {
    double a();

    double b();
}
