// Stand-in for osmdroid's OverlayItem: title, snippet, point, marker drawable and its hotspot.
package org.osmdroid.views.a;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.api.IGeoPoint;

public class e {
    private final String title;
    private final String snippet;
    private final IGeoPoint point;
    private a_2 hotspot = a_2.BOTTOM_CENTER;
    private Drawable marker;

    public e(String title, String snippet, IGeoPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
    }

    /** getTitle */
    public String a() {
        return title;
    }

    /** getSnippet */
    public String b() {
        return snippet;
    }

    /** getPoint */
    public IGeoPoint c() {
        return point;
    }

    /** setMarkerHotspot */
    public void a(a_2 place) {
        hotspot = place;
    }

    /** setMarker */
    public void a(Drawable drawable) {
        marker = drawable;
    }

    /** Screen area of the marker when its point is drawn at the given pixel. */
    Rect bounds(Point at) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        int top = hotspot == a_2.CENTER ? at.y - h / 2 : at.y - h;
        return new Rect(at.x - w / 2, top, at.x - w / 2 + w, top + h);
    }

    void draw(Canvas canvas, Point at) {
        marker.setBounds(bounds(at));
        marker.draw(canvas);
    }

    /** HotspotPlace */
    public enum a_2 {
        CENTER, BOTTOM_CENTER
    }
}
