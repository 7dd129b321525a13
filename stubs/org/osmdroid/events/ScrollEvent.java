// Stand-in for osmdroid's ScrollEvent.
package org.osmdroid.events;

public class ScrollEvent {
}
