// Stand-in for osmdroid's ScrollEvent.
package org.osmdroid.c;

public class b_2 {
}
