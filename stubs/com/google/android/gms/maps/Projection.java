// Stand-in for Google Maps' Projection: Web Mercator (256-px tiles) from the camera, the view size and the padding.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final double worldSize;
    private final float left, top, right, bottom;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        this.camera = camera;
        worldSize = 256 * Math.pow(2, camera.zoom);
        left = padding[0];
        top = padding[1];
        right = width - padding[2];
        bottom = height - padding[3];
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }

    /** The camera target sits at the centre of the padded area. */
    PointF toScreen(LatLng point) {
        double dx = (worldX(point.longitude) - worldX(camera.target.longitude)) * worldSize;
        dx -= Math.floor(dx / worldSize + 0.5) * worldSize;
        double dy = (worldY(point.latitude) - worldY(camera.target.latitude)) * worldSize;
        return new PointF((float) ((left + right) / 2 + dx), (float) ((top + bottom) / 2 + dy));
    }

    LatLng fromScreen(float x, float y) {
        double wx = worldX(camera.target.longitude) + (x - (left + right) / 2) / worldSize;
        double wy = worldY(camera.target.latitude) + (y - (top + bottom) / 2) / worldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        // Only the bounds are passed on. The library's VisibleRegion also carries the four corner
        // points: near and far, left and right.
        return new VisibleRegion(new LatLngBounds(fromScreen(left, bottom), fromScreen(right, top)));
    }
}
