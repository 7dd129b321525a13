/*
 * Turns signal levels and RSRP values into HSV hues from red (0) through green (120) to blue
 * (240), and formats colors as hex text.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.graphics.Color;

public class ColorScale {
    /**
     * Hue = 120·√(level/120), e.g. level 30 gives 60. cannotBeRed mirrors the hue to 240 − hue (60
     * becomes 180) and moves level 240 from hue 240 to 330.
     */
    public static int levelToColor(int level, boolean cannotBeRed) {
        if (level == 240) {
            return Color.HSVToColor(new float[]{cannotBeRed ? 330 : 240, 1f, 1f});
        }

        int hue = (int) (120 * Math.sqrt(1.0 * level / 120));
        return Color.HSVToColor(new float[]{cannotBeRed ? 240 - hue : hue, 1f, 1f});
    }

    /**
     * Clamps to −140, then scales by 1.23, e.g. −100 gives 49; Integer.MAX_VALUE gives 240.
     */
    public static int signalToHue(int rsrp) {
        if (rsrp < -140) rsrp = -140;
        return (rsrp == Integer.MAX_VALUE) ? 240 : (int) (1.23f * (140 + rsrp));
    }

    public static int signalToColor(int rsrp) {
        int hue = 240;
        if (rsrp != Integer.MAX_VALUE) {
            // After shifting by 140 and capping at 97, the hue tops out at 116; e.g. −80 gives 72.
            rsrp = (rsrp < -140) ? 0 : rsrp + 140;
            if (rsrp > 97) rsrp = 97;
            hue = (rsrp != 99) ? (int) (1.2 * rsrp) : 240;
        }
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    /**
     * Emits "ff" followed by the blue, green and red bytes, e.g. 0x112233 becomes "ff332211".
     */
    public static String toArgbHex(int color) {
        String hex = String.format("%06x", (0x00FFFFFF & color));
        return "ff" + hex.substring(4) + hex.substring(2, 4) + hex.substring(0, 2);
    }

    public static int levelToHue(int level, boolean cannotBeRed) {
        // E.g. level 31 without cannotBeRed gives 119, and level 99 gives 240.
        return (level == 99) ? 240 : (int) ((cannotBeRed ? 1.23f : 3.86f) * level);
    }


}
