package com.beltarex.gsmfieldtestlib.telephony;

import android.os.Build;

import com.beltarex.gsmfieldtestlib.util.SimStateDetector;

final class TelephonyWrapperFactory {

    /**
     * Creates the telephony wrapper fitting the API level and SIM configuration.
     * @param subId Subscription ID to listen for: sim 0 or 1, or -1 for none
     * @return Telephony wrapper for the given subscription ID
     */
    static TelephonyWrapper create(int subId) {
        // From API 21, TelephonyInfo is always used. Below that, Gemini is checked before dual
        // SIM, so a device exposing both gets Gemini. With neither, TelephonyInfo is told the
        // device is multi-SIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new TelephonyInfo(subId, SimStateDetector.getInstance().isMultiSim());

        } else if (!SimStateDetector.getInstance().isMultiSim()) {
            // Only one sim so no need for special treatment
            return new TelephonyInfo(subId, false);

        } else if (GeminiTelephonyWrapper.isAvailable()) {
            // Gemini interface is available
            return new GeminiTelephonyWrapper(subId);

        } else if (DualSimTelephonyWrapper.isAvailable()) {
            // Dual sim interface is available
            return new DualSimTelephonyWrapper(subId);

        } else {
            // Multiple sims, but neither the gemini nor the dual sim methods are available
            return new TelephonyInfo(subId, true);
        }
    }
}
