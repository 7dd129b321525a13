/*
 * Adapts TelephonyManager's hidden Gemini methods to TelephonyWrapper for one SIM slot. A static
 * block resolves six methods by reflection, and isAvailable requires every one of them. Each
 * instance passes its subId to the listen, network type and operator lookups, and offers no cell
 * info. Any invocation failure is rethrown as IllegalStateException carrying only the original
 * message, so callers see neither the exception type nor the stack of the reflective call.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Telephony wrapper that works with the hidden Gemini methods of TelephonyManager.
 */
class GeminiTelephonyWrapper extends TelephonyWrapper {

    private final int subId;

    private static Method getDefaultSimMethod;
    private static Method getNetworkOperatorMethod;
    private static Method getNetworkOperatorNameMethod;
    private static Method getNetworkTypeMethod;
    private static Method getNeighboringCellInfoMethod;
    private static Method listenGeminiMethod;

    static {
        try {
            // All six lookups sit in one try, so a single missing method nulls every handle and
            // isAvailable then returns false; the handles are resolved once per class load.
            getDefaultSimMethod = TelephonyManager.class.getDeclaredMethod("getDefaultSim");

            getNetworkOperatorMethod = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorGemini", int.class);

            getNetworkOperatorNameMethod = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorNameGemini", int.class);

            getNetworkTypeMethod = TelephonyManager.class.getDeclaredMethod("getNetworkTypeGemini", int.class);

            getNeighboringCellInfoMethod = TelephonyManager.class.getDeclaredMethod("getNeighboringCellInfoGemini", int.class);

            listenGeminiMethod = TelephonyManager.class.getDeclaredMethod("listenGemini", PhoneStateListener.class, int.class, int.class);

        } catch (NoSuchMethodException e) {
            getDefaultSimMethod = null;
            getNetworkOperatorMethod = null;
            getNetworkOperatorNameMethod = null;
            getNetworkTypeMethod = null;
            getNeighboringCellInfoMethod = null;
            listenGeminiMethod = null;
        }
    }

    GeminiTelephonyWrapper(int subId) {
        this.subId = subId;
    }

    static boolean isAvailable() {
        return getDefaultSimMethod != null && getNetworkOperatorMethod != null &&
                getNetworkOperatorNameMethod != null &&
                getNetworkTypeMethod != null &&
                getNeighboringCellInfoMethod != null &&
                listenGeminiMethod != null;
    }

    @Override
    public void listen(PhoneStateListener listener, int flags) {
        try {
            assert listenGeminiMethod != null;
            // listenGemini takes the subscription as its last argument, after the listener and
            // flags.
            listenGeminiMethod.invoke(telephonyManager, listener, flags, subId);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public int getNetworkType() {
        try {
            assert getNetworkTypeMethod != null;
            // The result is cast to Integer and unboxed; an invocation failure, a wrong result
            // type or a null result becomes an IllegalStateException.
            return (Integer) getNetworkTypeMethod.invoke(telephonyManager, subId);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public String getOperatorNumeric() {
        try {
            assert getNetworkOperatorMethod != null;
            // The operator code for this slot comes from getNetworkOperatorGemini.
            return (String) getNetworkOperatorMethod.invoke(telephonyManager, subId);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public List<CellInfo> getCellInfo() {
        // Both cell info getters return null here. getNetworkType and getOperatorNumeric skip
        // their cell info step when the list is null.
        return null;

    }

    @Override
    public List<CellInfo> getAllCellInfo() {
        return null;
    }
}
