/*
 * SubscriptionManager holder that SubscriptionWrapperFactory creates on API 24 and later.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionWrapperApi24 extends SubscriptionWrapper {
    public SubscriptionWrapperApi24(SubscriptionManager subscriptionManager) {
        super(subscriptionManager);
    }
}
