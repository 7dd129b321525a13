package com.signal.icons;

import com.beltarex.gsmfieldtestpro.R;

/**
 * Notification icons for a signal strength in dBm.
 */
public final class SignalIcons {

    private SignalIcons() {
    }

    /**
     * Returns the drawable id of the bars icon for the strength. 0, Integer.MAX_VALUE and any
     * other value that is not a negative dBm mean no known signal.
     */
    public static int forStrength(int dbm) {
        if (dbm >= 0) {
            return R.drawable.ic_signal_none;
        }
        if (dbm >= -85) {
            return R.drawable.ic_signal_4;
        }
        if (dbm >= -95) {
            return R.drawable.ic_signal_3;
        }
        if (dbm >= -105) {
            return R.drawable.ic_signal_2;
        }
        if (dbm >= -115) {
            return R.drawable.ic_signal_1;
        }
        return R.drawable.ic_signal_0;
    }
}
