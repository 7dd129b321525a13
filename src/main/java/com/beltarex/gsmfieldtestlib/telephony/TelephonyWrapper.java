/*
 * Base for per-subscription telephony access: it fetches the system TelephonyManager from the
 * application context once per instance, and subclasses build listening, cell info, network type
 * and operator lookups on it.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.beltarex.gsmfieldtestlib.CCMApplication;

import java.util.List;

abstract class TelephonyWrapper {

    final TelephonyManager telephonyManager;

    public TelephonyWrapper() {
        // CCMApplication must already be initialized when any wrapper is constructed.
        this.telephonyManager = (TelephonyManager) CCMApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    abstract public void listen(PhoneStateListener listener, int flags);

    abstract public List<CellInfo> getCellInfo();

    abstract public List<CellInfo> getAllCellInfo();

    abstract public int getNetworkType();

    abstract public String getOperatorNumeric();
}
