// Stand-in for Google Maps' Marker: a marker kept and drawn by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.removeMarker(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    /** Screen area of the icon when the position is drawn at the given point. */
    public RectF iconBounds(PointF at) {
        float w = options.icon.bitmap.getWidth();
        float h = options.icon.bitmap.getHeight();
        float left = at.x - options.anchorU * w;
        float top = at.y - options.anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    public void draw(Canvas canvas, PointF at) {
        canvas.drawBitmap(options.icon.bitmap, null, iconBounds(at), null);
    }
}
