// Stand-in for osmdroid's OverlayItem: title, snippet, point, marker drawable and its hotspot.
package org.osmdroid.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.api.IGeoPoint;

public class OverlayItem {
    private final String title;
    private final String snippet;
    private final IGeoPoint point;
    private HotspotPlace hotspot = HotspotPlace.BOTTOM_CENTER;
    private Drawable marker;

    public OverlayItem(String title, String snippet, IGeoPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public IGeoPoint getPoint() {
        return point;
    }

    public void setMarkerHotspot(HotspotPlace place) {
        hotspot = place;
    }

    public void setMarker(Drawable drawable) {
        marker = drawable;
    }

    /** Screen area of the marker when its point is drawn at the given pixel. */
    Rect bounds(Point at) {
        // An unset marker throws here, unlike osmdroid, which falls back to the overlay's default
        // icon.
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        int top = hotspot == HotspotPlace.CENTER ? at.y - h / 2 : at.y - h;
        return new Rect(at.x - w / 2, top, at.x - w / 2 + w, top + h);
    }

    void draw(Canvas canvas, Point at) {
        marker.setBounds(bounds(at));
        marker.draw(canvas);
    }

    /**
     * Only two of osmdroid's hotspot places exist here.
     */
    public enum HotspotPlace {
        CENTER, BOTTOM_CENTER
    }
}
