// Stand-in for osmdroid's TileSourceFactory.
package org.osmdroid.tileprovider.tilesource;

public class TileSourceFactory {
    public static final ITileSource MAPNIK = new ITileSource() { };
}
