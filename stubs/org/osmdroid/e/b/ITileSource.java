// Stand-in for osmdroid's ITileSource: no tiles are fetched.
package org.osmdroid.e.b;

public interface ITileSource {
}
