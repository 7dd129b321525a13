// Stand-in for osmdroid's MapView: keeps centre and zoom, draws its overlays, lays out children at their geo points (no tiles).
package org.osmdroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private ITileSource tileSource;
    private boolean multiTouchControls;
    private MapListener mapListener;
    private double latitude;
    private double longitude;
    private int zoomLevel;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setTileSource(ITileSource source) {
        // The source is only stored, because this stub fetches and draws no tiles, unlike
        // osmdroid, which loads tiles from it.
        tileSource = source;
    }

    public void setMultiTouchControls(boolean enabled) {
        // The flag is only stored, because this stub has no pinch zoom, unlike osmdroid, which
        // turns pinch zoom on with it.
        multiTouchControls = enabled;
    }

    public void setMapListener(MapListener listener) {
        mapListener = listener;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public IGeoPoint getMapCenter() {
        return new GeoPoint(latitude, longitude);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public Projection getProjection() {
        return new Projection(latitude, longitude, zoomLevel, getWidth(), getHeight());
    }

    void setCenter(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        requestLayout();
        invalidate();
        if (mapListener != null) {
            mapListener.onScroll(new ScrollEvent());
        }
    }

    void setZoom(int zoomLevel) {
        // Unlike osmdroid, this stub does not keep the level between a minimum and maximum zoom.
        this.zoomLevel = zoomLevel;
        requestLayout();
        invalidate();
        if (mapListener != null) {
            mapListener.onZoom(new ZoomEvent());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Children with geo layout params are placed at their point by alignment (1..9, row by row) and offset. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Projection projection = getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = 0;
            int top = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                Point point = projection.toPixels(params.point);
                left = point.x - (params.alignment - 1) % 3 * w / 2 + params.offsetX;
                top = point.y - (params.alignment - 1) / 3 * h / 2 + params.offsetY;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat background stands in for the tiles that osmdroid draws under the overlays.
        canvas.drawColor(Color.rgb(242, 239, 233));
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this);
        }
    }

    /** A drag scrolls the map; a tap goes to the overlays, topmost first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    GeoPoint center = getProjection().fromPixels(getWidth() / 2f - dx, getHeight() / 2f - dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    setCenter(center.getLatitude(), center.getLongitude());
                }
                break;
            case MotionEvent.ACTION_UP:
                // Overlays get the tap at once on release, unlike osmdroid, which waits out a
                // possible double tap and zooms on one; drags here never fling.
                for (int i = overlays.size() - 1; i >= 0 && !dragging; i--) {
                    if (overlays.get(i).onSingleTapConfirmed(event, this)) {
                        break;
                    }
                }
                break;
        }
        return true;
    }

    /** Layout params of a child anchored at a geo point. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = 8;

        final IGeoPoint point;
        final int alignment;
        final int offsetX;
        final int offsetY;

        public LayoutParams(int width, int height, IGeoPoint point, int alignment, int offsetX, int offsetY) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
