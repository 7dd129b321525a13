/*
 * Checks how ColorScale turns GSM levels and LTE dBm into hues, and hues into colours in both
 * schemes. It also covers dBm into the RSRP text colour and colours into KML hex strings. Colours
 * are compared by their hue in whole degrees through the hue helper.
 */
package com.beltarex.gsmfieldtestlib.util;

import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Marker, bar and KML colours from the signal, in both colour schemes. */
@RunWith(RobolectricTestRunner.class)
public class ColorScaleTest {

    @Test
    public void signalToColourInBothSchemes() {
        int weakGsm = ColorScale.levelToHue(0, false);
        int strongGsm = ColorScale.levelToHue(31, false);
        int strongLte = ColorScale.signalToHue(-44);
        int unknown = ColorScale.levelToHue(99, false);
        // An unavailable LTE value and GSM level 99 share one unknown hue, and -150 dBm gets the
        // weakest GSM hue.
        assertEquals(unknown, ColorScale.signalToHue(Integer.MAX_VALUE));
        assertEquals(weakGsm, ColorScale.signalToHue(-150));

        // red to green, unknown blue
        assertEquals(0, hue(ColorScale.levelToColor(weakGsm, false)), 1);
        assertEquals(120, hue(ColorScale.levelToColor(strongGsm, false)), 2);
        assertEquals(120, hue(ColorScale.levelToColor(strongLte, false)), 2);
        assertEquals(240, hue(ColorScale.levelToColor(unknown, false)), 0);
        // blue to green, unknown pink
        assertEquals(240, hue(ColorScale.levelToColor(weakGsm, true)), 1);
        assertEquals(120, hue(ColorScale.levelToColor(strongGsm, true)), 2);
        assertEquals(330, hue(ColorScale.levelToColor(unknown, true)), 0);
        // the RSRP text colour
        assertEquals(Color.BLUE, ColorScale.signalToColor(Integer.MAX_VALUE));
        assertEquals(Color.RED, ColorScale.signalToColor(-141));
        // -43 dBm is near the strong end, and its hue comes out at 116 degrees rather than a full
        // 120.
        assertEquals(116, hue(ColorScale.signalToColor(-43)), 0);

        // KML colours are aabbggrr
        assertEquals("ff0000ff", ColorScale.toArgbHex(Color.RED));
        assertEquals("ff336699", ColorScale.toArgbHex(0xff996633));
    }

    private static int hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return Math.round(hsv[0]);
    }
}
