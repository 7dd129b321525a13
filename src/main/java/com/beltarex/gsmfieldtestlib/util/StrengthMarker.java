/*
 * Draws a magenta triangle into a square bitmap and caches it statically, together with a
 * BitmapDrawable built around such a bitmap.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestpro.R;

public class StrengthMarker {
    private static Bitmap markerBitmap;
    private static Drawable markerDrawable;

    public static Bitmap getMarkerBitmap() {
        if (markerBitmap == null)
            markerBitmap = createMarkerBitmap();
        return markerBitmap;
    }

    /**
     * Builds its own bitmap and overwrites markerBitmap, so a bitmap returned earlier by
     * getMarkerBitmap is a different object from the one inside this drawable.
     */
    public static Drawable getMarkerDrawable() {
        if (markerDrawable == null) {
            markerBitmap = createMarkerBitmap();
            markerDrawable = new BitmapDrawable(CCMApplication.getInstance().getResources(), markerBitmap);
        }
        return markerDrawable;
    }

    private static Bitmap createMarkerBitmap() {
        // The dimension is cast to int before halving, e.g. 49.5 px gives 24. A size below 2 px
        // gives width 0, which Bitmap.createBitmap rejects.
        int width = (int) CCMApplication.getInstance().getResources().getDimension(R.dimen.strength_marker_size)/2, height = width;
        Bitmap markerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);
        paint.setAntiAlias(true);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.moveTo(0, height);
        // The apex sits at the top centre, inset by height/16 with integer division, and the base
        // runs along the bottom edge; for width 24 the points are (0,24), (12,1) and (24,24).
        path.lineTo(width / 2, height/16);
        path.lineTo(width, height);
        path.close();

        canvas.drawPath(path, paint);
        return markerBitmap;
    }
}
