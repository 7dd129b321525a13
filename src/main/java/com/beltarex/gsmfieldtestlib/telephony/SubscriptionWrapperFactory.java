/*
 * Chooses a SubscriptionWrapper subclass by API level and supplies the SubscriptionManager it
 * wraps.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionManager;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.util.Reflection;

class SubscriptionWrapperFactory {

    /**
     * Checks run from the newest level down: API 24 and later get the Api24 wrapper, and 22 to 23
     * get the Api22 wrapper, both through SubscriptionManager.from. API 21 gets the Api21 wrapper,
     * and anything older gets null, which callers must handle; e.g. API 23 yields
     * SubscriptionWrapperApi22.
     */
    static SubscriptionWrapper create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SubscriptionWrapperApi24(getSubscriptionManagerApi22());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new SubscriptionWrapperApi22(getSubscriptionManagerApi22());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SubscriptionManager subscriptionManager = getSubscriptionManagerApi21();
            return new SubscriptionWrapperApi21(subscriptionManager);
        }
        else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static SubscriptionManager getSubscriptionManagerApi21() {
        // On API 21 the manager is built by class name through the Reflection helper, not from a
        // context.
        return (SubscriptionManager) Reflection.newInstance("android.telephony.SubscriptionManager", null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static SubscriptionManager getSubscriptionManagerApi22() {
        return SubscriptionManager.from(CCMApplication.getInstance());
    }
}
