// Stand-in for osmdroid's MapListener.
package org.osmdroid.c;

public interface a_2 {
    /** onScroll */
    boolean a(b_2 event);

    /** onZoom */
    boolean a(c event);
}
