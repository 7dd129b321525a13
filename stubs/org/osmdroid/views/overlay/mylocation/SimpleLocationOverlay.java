// Stand-in for osmdroid's SimpleLocationOverlay: draws an icon at the current location.
package org.osmdroid.views.overlay.mylocation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Draws the icon at the projected location, offset by its hotspot; nothing is drawn until
 * setLocation gives a non-null point.
 */
public class SimpleLocationOverlay extends Overlay {
    private Bitmap icon;
    private Point hotspot;
    private GeoPoint location;

    public SimpleLocationOverlay(Bitmap icon) {
        this.icon = icon;
        hotspot = new Point(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    public void setPersonIcon(Bitmap icon, Point hotspot) {
        this.icon = icon;
        this.hotspot = hotspot;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    @Override
    public void draw(Canvas canvas, MapView map) {
        if (location != null) {
            Point at = map.getProjection().toPixels(location);
            canvas.drawBitmap(icon, at.x - hotspot.x, at.y - hotspot.y, null);
        }
    }
}
