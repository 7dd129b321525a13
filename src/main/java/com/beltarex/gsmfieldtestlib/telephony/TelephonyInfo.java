/*
 * Reads cell info, network type and the operator code for one SIM slot. Single-SIM devices call
 * the platform TelephonyManager directly, and dual-SIM devices call per-subscription variants
 * through reflection. The slot index given at construction is turned into a subscription id on
 * each call by getSubscriptionId, which queries the SubscriptionManager held by a
 * SubscriptionWrapper. A static initializer looks up the per-subscription getAllCellInfo once,
 * trying an int parameter first and a long one second. Failed reflective calls are reported to
 * Crashlytics and come back as null or NETWORK_TYPE_UNKNOWN.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.util.Reflection;
import com.beltarex.gsmfieldtestlib.util.SimStateDetector;

import java.lang.reflect.Method;
import java.util.List;

class TelephonyInfo extends TelephonyWrapper {

    /**
     * Slot index, not a subscription id; getSubscriptionId passes it to getSubId to obtain the
     * real id.
     */
    private final int subscriptionId;
    private final boolean dualSim;

    /**
     * Stays null when neither signature exists, or when the int one is missing on API 21 or lower;
     * getAllCellInfo then returns null on its reflective path.
     */
    private static Method cellInfoMethod;
    private SubscriptionWrapper subscriptionWrapper;

    static {
        try {
            cellInfoMethod = TelephonyManager.class.getDeclaredMethod("getAllCellInfo", int.class);
        } catch (NoSuchMethodException e) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    cellInfoMethod = TelephonyManager.class.getDeclaredMethod("getAllCellInfo", long.class);
                }
            } catch (NoSuchMethodException ignored) {
                cellInfoMethod = null;
            }
        }
    }

    TelephonyInfo(int subscriptionId, boolean dualSim) {
        this.subscriptionId = subscriptionId;
        this.dualSim = dualSim;
        // getSubscriptionId checks for a null wrapper, logs it and answers -1 instead of failing.
        subscriptionWrapper = SubscriptionWrapperFactory.create();
    }

    @Override
    public void listen(PhoneStateListener phoneStateListener, int events) {
        telephonyManager.listen(phoneStateListener, events);
    }

    @Override
    public List<CellInfo> getCellInfo() {
        // Unlike getAllCellInfo, this path ignores dualSim and does not check the location
        // permission before calling the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return telephonyManager.getAllCellInfo();
        } else {
            return null;
        }
    }

    @Override
    public List<CellInfo> getAllCellInfo() {
        if (!dualSim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Without coarse location the platform call is not attempted, and the result is null,
            // the same as a failed lookup.
            if (ActivityCompat.checkSelfPermission(CCMApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return telephonyManager.getAllCellInfo();
        }

        // Dual SIM, or single SIM before JELLY_BEAN_MR1, passes the subscription id that
        // getSubscriptionId() resolves from the slot index.
        if (cellInfoMethod != null) {
            try {
                // Method.invoke unboxes the Integer id and widens it to long when the resolved
                // method takes a long, so one call serves both signatures.
                return (List<CellInfo>) cellInfoMethod.invoke(telephonyManager, getSubscriptionId());
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return null;
    }

    @Override
    public int getNetworkType() {
        // When the data network type comes back unknown, the voice network type is tried, so the
        // result is unknown only if both are.
        int type = queryNetworkType();
        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            type = queryVoiceNetworkType();
        }
        return type;
    }

    private int queryNetworkType() {
        // Per-subscription overloads take an int id from API 22 and a long id on API 21; below 21,
        // dual SIM yields unknown.
        if (!dualSim) {
            return telephonyManager.getNetworkType();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return (Integer) Reflection.invokeMethodWithArg(telephonyManager,
                    "getNetworkType", int.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (Integer) Reflection.invokeMethodWithArg(telephonyManager,
                    "getNetworkType", long.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    private int queryVoiceNetworkType() {
        if (!dualSim) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // For a single SIM, the voice type is read only on API 24 and up with
                // READ_PHONE_STATE granted; otherwise the result is unknown.
                if (ActivityCompat.checkSelfPermission(CCMApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    return telephonyManager.getVoiceNetworkType();
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return (Integer) Reflection.invokeMethodWithArg(telephonyManager,
                        "getVoiceNetworkType", int.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return (Integer) Reflection.invokeMethodWithArg(telephonyManager,
                        "getVoiceNetworkType", long.class, getSubscriptionId(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
            }
        }

        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    @Override
    public String getOperatorNumeric() {
        // Dual SIM picks the method by API level: getNetworkOperator(int) from 24,
        // getNetworkOperatorForSubscription(int) on 22 and 23, and getNetworkOperator(long) on 21.
        // Below 21, or on a reflection failure, the result is null.
        if (!dualSim) {
            return telephonyManager.getNetworkOperator();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (String) Reflection.invokeMethodWithArg(telephonyManager,
                    "getNetworkOperator", int.class, getSubscriptionId(), null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return (String) Reflection.invokeMethodWithArg(telephonyManager,
                    "getNetworkOperatorForSubscription", int.class, getSubscriptionId(), null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return (String) Reflection.invokeMethodWithArg(telephonyManager,
                    "getNetworkOperator", long.class, getSubscriptionId(), null);
        }

        return null;
    }

    /**
     * Takes the first element of getSubId's array, which is int[] from API 22 and long[] on 21;
     * e.g. slot 1 answering {3} gives 3. -1 means no id, and it is still passed on to the
     * per-subscription calls.
     */
    int getSubscriptionId() {
        if (subscriptionWrapper == null) {
            Crashlytics.logException(new Exception("SubscriptionManagerWrapper is null. Dual SIM phone: " +
                    SimStateDetector.getInstance().isMultiSim()));
            return -1;
        }

        SubscriptionManager subscriptionManager = subscriptionWrapper.subscriptionManager;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            int[] ids = (int[]) Reflection.invokeMethodWithArg(subscriptionManager,
                    "getSubId", int.class, subscriptionId, new int[]{-1});
            return ids != null ? ids[0] : -1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long[] ids = (long[]) Reflection.invokeMethodWithArg(subscriptionManager,
                    "getSubId", int.class, subscriptionId, new long[]{-1});
            // The long id is narrowed to int; ids that fit in 32 bits come through unchanged.
            return ids != null ? (int) ids[0] : -1;
        }

        return -1;
    }
}
