// Stand-in for osmdroid's Overlay: something the stand-in MapView draws and offers taps to.
package org.osmdroid.views.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

public abstract class Overlay {
    public abstract void draw(Canvas canvas, MapView map);

    public boolean onSingleTapConfirmed(MotionEvent event, MapView map) {
        return false;
    }
}
