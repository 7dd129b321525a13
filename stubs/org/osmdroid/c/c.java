// Stand-in for osmdroid's ZoomEvent.
package org.osmdroid.c;

public class c {
}
