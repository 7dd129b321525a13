// Stand-in for osmdroid's ITileSource: only a name, no tiles are fetched.
package org.osmdroid.e.b;

public interface ITileSource {
    String name();
}
