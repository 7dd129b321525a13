/*
 * Maps a ServiceState state constant to the string resource id of its label. Any other value gives
 * 0, which is not a valid resource id, so callers must check before looking it up.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.telephony.ServiceState;

import com.beltarex.gsmfieldtestpro.R;

public class ServiceStateStrings {
    public static int serviceStateLabelRes(int state) {
        switch (state) {
            case ServiceState.STATE_EMERGENCY_ONLY:
                return R.string.summary_info_status_emergency_only;
            case ServiceState.STATE_IN_SERVICE:
                return R.string.summary_info_status_in_service;
            case ServiceState.STATE_OUT_OF_SERVICE:
                return R.string.summary_info_status_out_of_service;
            case ServiceState.STATE_POWER_OFF:
                return R.string.summary_info_status_radio_off;
        }
        return 0;
    }
}
