package com.beltarex.gsmfieldtestlib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.CCMApplication;

/**
 * Detects, once per process, whether the device has more than one SIM slot and which of the first
 * two slots hold a ready SIM. The results are never refreshed after the first getInstance call.
 */
public final class SimStateDetector
{
    private static SimStateDetector instance;
    private boolean multiSim;
    private Boolean simPresent;
    private Boolean secondSimPresent;

    private SimStateDetector()
    {
    }

    /**
     * The first call does all detection and may try several reflective calls. Later calls return
     * the cached instance.
     */
    public static SimStateDetector getInstance()
    {
        if(instance == null)
        {
            instance = new SimStateDetector();

            // This branch covers API 21 only, where the per-slot queries are made through
            // reflection.
            if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
            {
                TelephonyManager manager = (TelephonyManager)CCMApplication.getInstance()
                                                                          .getApplicationContext()
                                                                          .getSystemService(
                                                                                  Context.TELEPHONY_SERVICE);

                // Get multi-sim status
                int phoneCount = (Integer)Reflection.invokeMethod(manager, "getPhoneCount", 0);
                instance.multiSim = phoneCount > 1;

                // Check SIM-1 state
                int simState = (Integer)Reflection.invokeMethodWithArg(
                        manager,
                        "getSimState",
                        int.class,
                        0,
                        0);
                // Only SIM_STATE_READY counts as present. Absent, locked and unknown states all
                // count as not present.
                instance.simPresent = simState == TelephonyManager.SIM_STATE_READY;

                // Check SIM-2 state
                if(instance.multiSim)
                {
                    simState = (Integer)Reflection.invokeMethodWithArg(
                            manager,
                            "getSimState",
                            int.class,
                            1,
                            0);
                    instance.secondSimPresent = simState == TelephonyManager.SIM_STATE_READY;
                }
            }
            else if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                // API 22 and later: a slot counts as present when it has an active subscription,
                // whatever its SIM state.
                SubscriptionManager manager = (SubscriptionManager)CCMApplication.getInstance()
                                                                                .getApplicationContext()
                                                                                .getSystemService(
                                                                                        Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                // Check SIM-1 state
                SubscriptionInfo subInfo = manager.getActiveSubscriptionInfoForSimSlotIndex(0);
                instance.simPresent = subInfo != null;

                // Get multi-sim status
                instance.multiSim = manager.getActiveSubscriptionInfoCountMax() > 1;

                // Check SIM-2 state
                if(instance.multiSim)
                {
                    subInfo = manager.getActiveSubscriptionInfoForSimSlotIndex(1);
                    instance.secondSimPresent = subInfo != null;
                }
            }
            else
            {
                // Before API 21: start from the single-SIM state, then try per-slot method
                // families in turn. The first family that answers for both slots decides the
                // result.
                TelephonyManager manager = (TelephonyManager)CCMApplication.getInstance()
                                                                          .getApplicationContext()
                                                                          .getSystemService(
                                                                                  Context.TELEPHONY_SERVICE);
                instance.simPresent = manager.getSimState() == TelephonyManager.SIM_STATE_READY;
                // Null means the second slot is unknown.
                instance.secondSimPresent = null;
                try
                {
                    // Each family writes slot 0 before slot 1 is queried. If slot 1 then throws,
                    // simPresent keeps the value from the family that failed.
                    instance.simPresent = querySimState("getSimStateGemini", 0);
                    instance.secondSimPresent = querySimState("getSimStateGemini", 1);
                }
                catch(SimQueryException e)
                {
                    try
                    {
                        instance.simPresent = querySimState("getSimState", 0);
                        instance.secondSimPresent = querySimState("getSimState", 1);
                    }
                    catch(SimQueryException ee)
                    {
                        // If all attempts of method call were failed, try using multi-sim manager
                        try
                        {
                            instance.simPresent = querySimStateMulti(0);
                            instance.secondSimPresent = querySimStateMulti(1);
                        }
                        catch(SimQueryException eee)
                        {
                            // All three families failed. simPresent keeps whatever was last
                            // written, and the second slot stays null.
                            Crashlytics.logException(new Exception("SIM states unknown"));
                        }
                    }
                }
                // A second slot counts only when some query returned a state for it. A method
                // returning nothing also leaves null, so multiSim becomes false.
                instance.multiSim = instance.secondSimPresent != null;
            }
        }

        return instance;
    }

    /**
     * @return Whether the device supports more than one SIM
     */
    public boolean isMultiSim()
    {
        return multiSim;
    }

    /**
     * Checks if the specified SIM slot can be used for current operations
     * @param simSlot index of the SIM slot
     * @return Whether the SIM card in the specified slot is ready for operation
     */
    public boolean isSimReady(int simSlot)
    {
        switch(simSlot)
        {
            case 0:
                // Unknown (null) counts as not ready. The identity comparison works because every
                // stored value comes from autoboxing, which yields Boolean.TRUE or Boolean.FALSE.
                return simPresent == Boolean.TRUE;
            case 1:
                return secondSimPresent == Boolean.TRUE;
            default:
                // Only the first two slots are tracked.
                return false;
        }
    }

    /**
     * Invokes the specified method of telephone manager, determines if SIM card in the specified slot is in the ready state
     * @param methodName name of the method
     * @param simSlot index of the SIM slot
     * @return Whether the SIM card is ready, null if the method returned nothing
     * @throws SimQueryException if specified method cannot be called
     */
    private static Boolean querySimState(String methodName, int simSlot) throws SimQueryException
    {
        TelephonyManager manager = (TelephonyManager)CCMApplication.getInstance()
                                                                  .getApplicationContext()
                                                                  .getSystemService(
                                                                          Context.TELEPHONY_SERVICE);
        try
        {
            // The method is looked up on the runtime class, so methods declared by a subclass of
            // TelephonyManager are found too.
            Object result = Class.forName(manager.getClass().getName())
                                 .getMethod(methodName, new Class[]{int.class})
                                 .invoke(manager, new Object[]{simSlot});
            // The result is parsed from its string form, so any numeric return type works. A
            // non-numeric result throws and is reported as a failed call.
            return result != null ? Integer.parseInt(result.toString()) == TelephonyManager.SIM_STATE_READY : null;
        }
        catch(Exception e)
        {
            // Every failure (missing method, access, invocation, parse) becomes SimQueryException,
            // so the caller moves on to the next method family.
            throw new SimQueryException(methodName);
        }
    }

    /**
     * Calls multi-sim manager method to check if SIM card in the specified slot is ready
     * @param simSlot index of the SIM slot
     * @return Whether the SIM card is ready
     * @throws SimQueryException if specified method cannot be called
     */
    private static Boolean querySimStateMulti(int simSlot) throws SimQueryException
    {
        // Just invoke using reflection
        TelephonyManager simManager = (TelephonyManager)Reflection.invokeStaticMethod("android.telephony.MultiSimTelephonyManager",
                                                     "getDefault",
                                                     int.class,
                                                     simSlot,
                                                     null);
        try
        {
            // If the static lookup returned null, this call throws and is reported like any other
            // failed call.
            return simManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        catch(Exception e)
        {
            throw new SimQueryException(null);
        }
    }

    /**
     * Used only to steer the fallback chain. The message is the method name, or null for the
     * multi-SIM manager.
     */
    private static class SimQueryException extends Exception
    {
        SimQueryException(String message)
        {
            super(message);
        }
    }
}
