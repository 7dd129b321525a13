// Stand-in for osmdroid's ITileSource: no tiles are fetched.
package org.osmdroid.tileprovider.tilesource;

public interface ITileSource {
}
