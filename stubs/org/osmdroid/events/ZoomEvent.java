// Stand-in for osmdroid's ZoomEvent.
package org.osmdroid.events;

public class ZoomEvent {
}
