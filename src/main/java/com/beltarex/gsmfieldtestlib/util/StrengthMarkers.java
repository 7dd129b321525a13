/*
 * Creates round map-marker bitmaps in a given color and caches one per ARGB value, so each color
 * is drawn only once. The bitmap size comes from a dimension resource, and the blur preference
 * chooses between a radial fade and a solid disc. Cached bitmaps keep the size and style they were
 * drawn with, so clearCache must be called after either input changes.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestpro.R;

public class StrengthMarkers
{
    /**
     * The key is the full ARGB int, so the same RGB with a different alpha gets its own entry.
     */
    private static final SparseArray<Bitmap> markerCache = new SparseArray<>();

    public static void clearCache()
    {
        markerCache.clear();
    }

    /**
     * On a cache miss the bitmap is drawn and stored. Later calls with that color return the same
     * Bitmap instance.
     */
    public static Bitmap getMarker(int color)
    {
        Bitmap marker = markerCache.get(color);
        if(marker == null)
        {
            marker = createMarkerBitmap(color);
            markerCache.put(color, marker);
        }
        return marker;
    }

    /**
     * Each call returns a new drawable that wraps the shared cached bitmap.
     */
    public static Drawable getMarkerDrawable(int color)
    {
        Bitmap marker = getMarker(color);
        return new BitmapDrawable(CCMApplication.getInstance().getResources(),
                                  marker);
    }

    private static Bitmap createMarkerBitmap(int color)
    {
        // The dimension is truncated to whole pixels.
        int size = (int)CCMApplication.getInstance()
                                       .getResources()
                                       .getDimension(R.dimen.strength_marker_size);
        // For odd sizes the radius rounds down, so size 25 gives radius 12 centered at pixel 12.
        int rad = size / 2;
        Bitmap dest = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        if(CCMApplication.getPreferences().isMarkersBlurred())
        {
            // Fade from the marker color in the center to transparent at the edge
            int transparentColor = color & 0x00FFFFFF;
            // The gradient uses the same center and radius as the circle, so it is fully
            // transparent exactly at the rim. Clearing the alpha byte keeps the RGB, so the fade
            // does not shift color.
            RadialGradient gradient = new RadialGradient((float)rad,
                                                         (float)rad,
                                                         (float)rad,
                                                         color,
                                                         transparentColor,
                                                         Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
        // Without blur this fills a solid disc with an anti-aliased edge.
        canvas.drawCircle(rad, rad, rad, paint);
        return dest;
    }
}
