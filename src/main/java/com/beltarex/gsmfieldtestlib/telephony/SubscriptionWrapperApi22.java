/*
 * SubscriptionManager holder that SubscriptionWrapperFactory creates on API 22 and 23.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionWrapperApi22 extends SubscriptionWrapper {
    public SubscriptionWrapperApi22(SubscriptionManager subscriptionManager) {
        super(subscriptionManager);
    }
}
