// Stand-in for Google Maps' GoogleMap: keeps camera, markers and listeners, draws the markers on its view (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markerList = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int[] padding = new int[4];
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private MapSurface surface;
    private Marker infoMarker;
    private View infoWindow;

    GoogleMap() {
    }

    ViewGroup newView(Context context) {
        surface = new MapSurface(context);
        infoMarker = null;
        infoWindow = null;
        return surface;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, surface.getWidth(), surface.getHeight(), padding);
    }

    /** The stand-in draws no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The camera-idle listener hears of it afterwards. */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        surface.requestLayout();
        surface.invalidate();
        mainHandler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        surface.requestLayout();
        surface.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markerList.add(marker);
        surface.invalidate();
        return marker;
    }

    /** The map view drawn into a bitmap. */
    public void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
            surface.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markerList.remove(marker);
        surface.invalidate();
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == infoMarker) {
            surface.removeView(infoWindow);
            infoMarker = null;
            infoWindow = null;
        }
    }

    private void showInfoWindow(Marker marker) {
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
        }
        // The app always sets an adapter, whose contents view fills the window.
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoMarker = marker;
        infoWindow = window;
        // The window is added as a live child view. The library renders the adapter's view to an
        // image, so later changes and inner clicks don't show there.
        surface.addView(window);
    }

    /** A tap on a marker opens its info window; a tap elsewhere closes it. */
    private void tapAt(float x, float y) {
        Projection projection = getProjection();
        for (int i = markerList.size() - 1; i >= 0; i--) {
            Marker marker = markerList.get(i);
            if (marker.iconBounds(projection.toScreen(marker.getPosition())).contains(x, y)) {
                // This opens the window without centring the camera on the marker, which the
                // library does by default on a marker click.
                showInfoWindow(marker);
                return;
            }
        }
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
        }
    }

    private class MapSurface extends ViewGroup {
        MapSurface(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(229, 227, 223));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        /** The info window sits centred above its marker's icon. */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (infoWindow != null) {
                PointF at = getProjection().toScreen(infoMarker.getPosition());
                RectF icon = infoMarker.iconBounds(at);
                int w = infoWindow.getMeasuredWidth();
                int h = infoWindow.getMeasuredHeight();
                int left = Math.round(at.x - w / 2f);
                int bottom = Math.round(icon.top);
                infoWindow.layout(left, bottom - h, left + w, bottom);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = getProjection();
            for (Marker marker : markerList) {
                marker.draw(canvas, projection.toScreen(marker.getPosition()));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only taps count. There are no pan or zoom gestures as in the library, so the camera
            // moves only through moveCamera.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tapAt(event.getX(), event.getY());
            }
            return true;
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
