/*
 * SubscriptionManager holder used on API 21, where the factory builds the manager reflectively.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.telephony.SubscriptionManager;

public class SubscriptionWrapperApi21 extends SubscriptionWrapper {

    public SubscriptionWrapperApi21(SubscriptionManager subscriptionManager) {
        super(subscriptionManager);
    }
}
