/*
 * Base type holding the SubscriptionManager that SubscriptionWrapperFactory passes to each
 * API-level subclass.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.telephony.SubscriptionManager;

abstract class SubscriptionWrapper {

    final SubscriptionManager subscriptionManager;

    SubscriptionWrapper(SubscriptionManager subscriptionManager) {
        this.subscriptionManager = subscriptionManager;
    }
}
