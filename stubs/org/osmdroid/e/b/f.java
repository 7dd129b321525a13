// Stand-in for osmdroid's TileSourceFactory.
package org.osmdroid.e.b;

public class f {
    /** MAPNIK */
    public static final ITileSource a = new ITileSource() { };
}
