/*
 * Adapts TelephonyManager's hidden dual-SIM methods to TelephonyWrapper for one subscription slot.
 * A static block looks the methods up by reflection once per class load, and isAvailable reports
 * whether they all exist. Each instance routes listen, network type and operator queries through
 * those methods with its subId. Cell info comes from the standard getAllCellInfo, whatever the
 * slot, and reflection failures at call time surface as IllegalStateException carrying only the
 * original message.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Telephony wrapper that works with the hidden dual sim methods of TelephonyManager.
 */
public class DualSimTelephonyWrapper extends TelephonyWrapper {

    private final int subId;
    private static Method getTelephonyPropertyMethod;
    private static Method isNetworkRoamingMethod;
    private static Method listenDsMethod;

    static {
        try {
            // If any lookup throws, all three handles are reset to null, including those already
            // found, so isAvailable is all-or-nothing.
            getTelephonyPropertyMethod = TelephonyManager.class.getDeclaredMethod("getTelephonyProperty",
                    String.class, int.class, String.class);

            isNetworkRoamingMethod = TelephonyManager.class.getDeclaredMethod("isNetworkRoamingDs",
                    int.class);

            listenDsMethod = TelephonyManager.class.getDeclaredMethod("listenDs",
                    int.class, PhoneStateListener.class, int.class);

        } catch (NoSuchMethodException e) {
            getTelephonyPropertyMethod = null;
            isNetworkRoamingMethod = null;
            listenDsMethod = null;
        }
    }

    DualSimTelephonyWrapper(int subId) {
        this.subId = subId;
    }

    static boolean isAvailable() {
        return getTelephonyPropertyMethod != null &&
                isNetworkRoamingMethod != null &&
                listenDsMethod != null;
    }

    @Override
    public void listen(PhoneStateListener listener, int flags) {
        try {
            assert listenDsMethod != null;
            // listenDs takes the subscription as its first argument, unlike the Gemini variant.
            listenDsMethod.invoke(telephonyManager, subId, listener, flags);

        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public List<CellInfo> getCellInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return telephonyManager.getAllCellInfo();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public List<CellInfo> getAllCellInfo() {
        return telephonyManager.getAllCellInfo();
    }

    @Override
    public int getNetworkType() {
        try {
            assert getTelephonyPropertyMethod != null;

            // Reads the per-subscription property "gsm.network.type", expected as "name:number",
            // with "Unknown:0" as the default. E.g. "UMTS:3" returns 3 and the default returns 0;
            // a non-numeric number part throws inside the try and becomes an
            // IllegalStateException.
            String type = (String) getTelephonyPropertyMethod.invoke(telephonyManager,
                    "gsm.network.type", subId, "Unknown:0");

            if (!type.contains(":") || type.split(":").length != 2) {
                // A value in the wrong format is reported to Crashlytics, but parsing continues,
                // and UNKNOWN is returned when the value does not split into two parts.
                Crashlytics.logException(new Exception("Unknown network type format in TelephonyManagerWrapperDs", new Exception(type)));
            }

            if (type == null) {
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }

            String[] parts = type.split(":");
            if (parts.length != 2) {
                return TelephonyManager.NETWORK_TYPE_UNKNOWN;
            }

            return Integer.valueOf(parts[1]);

        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public String getOperatorNumeric() {
        try {
            assert getTelephonyPropertyMethod != null;
            // The operator code comes from the per-subscription property "gsm.operator.numeric",
            // with an empty default.
            return (String) getTelephonyPropertyMethod.invoke(telephonyManager,
                    "gsm.operator.numeric", subId, "");

        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
