/*
 * Tracks the serving cell of one SIM slot, or of no subscription when the slot is -1. It registers
 * a TelephonyWrapper from TelephonyWrapperFactory for service state, cell location, signal
 * strength and, on API 17 and later, cell info callbacks. It stores each callback's value and
 * rebuilds a CellSignal after every callback, moving the old one to previousCell. It then calls
 * the CellChangeCallback, which reads the result through the getters. A Handler-driven poll task
 * forces a rebuild when no callback has arrived within the poll interval, and stopPolling cancels
 * both the registration and the pending poll.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellSignal;
import com.beltarex.gsmfieldtestlib.util.CellInfoUtils;
import com.beltarex.gsmfieldtestlib.util.Reflection;
import com.beltarex.gsmfieldtestlib.util.SimStateDetector;

import java.util.List;

public class CellStateListener extends PhoneStateListener {

    private static final String TAG = "CellStateListener";


    /**
     * LISTEN_CELL_INFO is added only on API 17 and later; below that this term contributes 0, so
     * cell info callbacks are never requested there.
     */
    private static final int LISTEN_FLAGS = PhoneStateListener.LISTEN_SERVICE_STATE |
            PhoneStateListener.LISTEN_CELL_LOCATION |
            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? PhoneStateListener.LISTEN_CELL_INFO : 0);

    /**
     * Time after which the cell state is refreshed even without a listener callback.
     */
    private static final int POLL_INTERVAL = 4000;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this listener, so
     * poll runs and the notifyChange calls they make happen on that thread; constructing on a
     * thread without a looper fails.
     */
    private final Handler handler = new Handler();

    private final TelephonyWrapper telephony;
    private final CellChangeCallback callback;
    private final int subId;

    private ServiceState serviceState;
    private CellLocation cellLocation;
    private SignalStrength signalStrength;
    private List<CellInfo> cellInfos;
    private CellSignal currentCell;
    private CellSignal previousCell;
    /**
     * Set at the start of every updateCell and stamped into each CellData built in that pass. It
     * starts at 0, so the first poll run after startPolling always rebuilds unless a callback
     * already did.
     */
    long lastUpdateTime;

    /**
     * Refreshes the cell state when no update happened within the poll interval.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Example: last update at 10000 ms and a poll at 14500 ms gives 14500 > 14000, so it
            // rebuilds; if a callback had updated at 12000 ms, 14500 > 16000 is false and the poll
            // does nothing.
            if (System.currentTimeMillis() > lastUpdateTime + POLL_INTERVAL) {
                notifyChange();
            }
        }
    };

    public CellStateListener(final int subId, final CellChangeCallback callback) {
        this.subId = subId;
        this.callback = callback;
        this.telephony = TelephonyWrapperFactory.create(subId);

        // On multi-SIM devices the listener's hidden subscription field is set through reflection
        if (SimStateDetector.getInstance().isMultiSim() && subId != -1) {
            // TelephonyInfo supplies its own subscription id for the hidden field, while the
            // dual-SIM wrapper gets the raw slot number; the Gemini wrapper sets no field, and
            // single-SIM or -1 listeners are left untouched.
            if (telephony instanceof TelephonyInfo) {
                int subscription = ((TelephonyInfo) telephony).getSubscriptionId();
                Reflection.setSuperField(this, "mSubId", subscription);
            } else if (telephony instanceof DualSimTelephonyWrapper) {
                Reflection.setSuperField(this, "mSubscription", subId);
            }
        }
    }

    void startPolling() {
        // Registering first and then posting the poll at once means a snapshot is built soon after
        // start even if the platform sends no initial callback.
        telephony.listen(this, LISTEN_FLAGS);
        handler.post(pollTask);
    }

    void stopPolling() {
        // The pending poll is removed before unregistering with LISTEN_NONE.
        handler.removeCallbacks(pollTask);
        telephony.listen(this, LISTEN_NONE);
    }

    @Override
    public void onServiceStateChanged(final ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        // Each callback stores its value before notifyChange because the fallback path of
        // updateCell reads cellLocation and signalStrength from the fields, and getNetworkType and
        // getOperatorNumeric read serviceState.
        this.serviceState = serviceState;
        notifyChange();
    }

    @Override
    public void onCellLocationChanged(final CellLocation cellLocation) {
        super.onCellLocationChanged(cellLocation);
        this.cellLocation = cellLocation;
        notifyChange();
    }

    @Override
    public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        this.signalStrength = signalStrength;
        notifyChange();
    }

    @Override
    public void onCellInfoChanged(final List<CellInfo> cellInfo) {
        super.onCellInfoChanged(cellInfo);
        this.cellInfos = cellInfo;
        notifyChange();
    }

    /**
     * Rebuilding before the callback lets the callback see the new currentCell. A further poll
     * check is then scheduled one interval later.
     */
    void notifyChange() {
        updateCell();
        callback.onChanged();
        handler.postDelayed(pollTask, POLL_INTERVAL);
    }

    // Builds the current cell from the registered CellInfo when usable,
    // otherwise from the cell location and signal strength.
    private void updateCell() {
        // The timestamp is taken first so that every CellData built in this pass shares it.
        this.lastUpdateTime = System.currentTimeMillis();
        this.previousCell = currentCell;
        // Clearing the cell means a pass that finds no usable cell leaves getCurrentCell null
        // while previousCell keeps the last result; e.g. cell A followed by a pass with no
        // registered cell gives previous A and current null.
        this.currentCell = null;

        // Network classes: 0-2 GSM/UMTS, 3 CDMA, 4 LTE
        int networkClass = CellInfoUtils.getGenerationFromNetworkType(getNetworkType());

        // allCellInfo decides which path runs and drives the CellInfo path; cellInfo is used only
        // for the GSM ASU lookup in the fallback path.
        final List<CellInfo> cellInfo = telephony.getCellInfo();
        final List<CellInfo> allCellInfo = telephony.getAllCellInfo();

        final boolean isCellUsable = CellInfoUtils.isCellUsable(allCellInfo);
        // The CellInfo path runs only on API 17 and later and only when isCellUsable accepts the
        // list; otherwise the location and signal strength path runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isCellUsable) {

            switch (networkClass) {
                case 0:
                case 1:
                case 2:
                    // The loop does not stop at the first match, so when several registered cells
                    // pass the checks, the last one becomes currentCell. WCDMA cells count only on
                    // API 18 and later.
                    for (CellInfo info : allCellInfo) {
                        if (((info instanceof CellInfoGsm) ||
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && info instanceof CellInfoWcdma)) &&
                                info.isRegistered()) {

                            int cid = CellInfoUtils.getCellId(info);
                            // Cell ids -1 and 0 are rejected here, as is a LAC of -1; a registered
                            // cell that fails either check is skipped and can leave currentCell
                            // null.
                            if (cid == -1 || cid == 0) {
                                continue;
                            }
                            int lac = CellInfoUtils.getLac(info);
                            if (lac == -1) {
                                continue;
                            }

                            int asu = CellInfoUtils.getAsuLevel(info);
                            String operator = CellInfoUtils.getOperatorCode(info);

                            CellId cellId = new CellId(cid, lac, operator, networkClass);
                            // GSM/UMTS and CDMA cells carry Integer.MAX_VALUE in the dBm slot;
                            // only the LTE branches pass a dBm reading.
                            CellData cellData = new CellData(lastUpdateTime, asu, Integer.MAX_VALUE);
                            currentCell = new CellSignal(cellId, cellData);
                        }
                    }
                    break;
                case 3:
                    for (CellInfo info : allCellInfo) {
                        // CDMA cells have no area check; only the cell id is validated.
                        if ((info instanceof CellInfoCdma) && info.isRegistered()) {
                            int cid = CellInfoUtils.getCellId(info);
                            if (cid == -1 || cid == 0) {
                                continue;
                            }

                            int asu = CellInfoUtils.getAsuLevel(info);
                            // CDMA cells get LAC -1 and take their operator from
                            // getOperatorNumeric.
                            String operator = getOperatorNumeric();

                            CellId cellId = new CellId(cid, -1, operator, networkClass);
                            CellData cellData = new CellData(lastUpdateTime, asu, Integer.MAX_VALUE);
                            currentCell = new CellSignal(cellId, cellData);
                        }
                    }
                    break;
                case 4:
                    for (CellInfo info : allCellInfo) {
                        if ((info instanceof CellInfoLte) && info.isRegistered()) {
                            int cid = CellInfoUtils.getCellId(info);
                            if (cid == -1 || cid == 0) {
                                continue;
                            }
                            // For LTE the TAC fills the CellId's area slot and is rejected when
                            // -1.
                            int tac = CellInfoUtils.getTac(info);
                            if (tac == -1) {
                                continue;
                            }

                            int asu = CellInfoUtils.getAsuLevel(info);
                            int dbm = CellInfoUtils.getLteDbm(info);
                            String operator = CellInfoUtils.getOperatorCode(info);

                            CellId cellId = new CellId(cid, tac, operator, networkClass);
                            CellData cellData = new CellData(lastUpdateTime, asu, dbm);
                            currentCell = new CellSignal(cellId, cellData);
                        }
                    }
                    break;
            }

        } else {
            // The operator is resolved once, up front, for all fallback branches.
            String operator = getOperatorNumeric();
            switch (networkClass) {
                case 0:
                case 1:
                case 2: {
                    int cid = CellInfoUtils.getCellIdFromLocation(cellLocation);
                    if (cid == -1 || cid == 0) {
                        break;
                    }
                    // Unlike the CellInfo path, this path does not reject a LAC of -1.
                    int lac = CellInfoUtils.getLacFromLocation(cellLocation);

                    int asu = CellInfoUtils.getGsmAsu(signalStrength);
                    // An ASU of 99 or 0 from SignalStrength triggers a lookup of the registered
                    // cell with the same cid in getCellInfo on API 17 and later; if that cell is
                    // found, its ASU replaces the value.
                    if ((asu == 99 || asu == 0) &&
                            cellInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        CellInfo info = CellInfoUtils.findRegisteredCell(cellInfo, cid);
                        if (info != null) {
                            asu = CellInfoUtils.getAsuLevel(info);
                        }
                    }
                    // If the ASU is still 99, or 0 on class 2, the hidden mWcdmaRscp field is read
                    // and converted; e.g. -93 gives (-93 + 113) / 2 = 10, and -94 gives 19 / 2 = 9
                    // by integer division.
                    if (asu == 99 || (asu == 0 && networkClass == 2)) {
                        Integer dbm = (Integer) Reflection.getField(signalStrength, "mWcdmaRscp");
                        if (dbm != null) {
                            asu = (dbm + 113) / 2;
                        }
                    }

                    CellId cellId = new CellId(cid, lac, operator, networkClass);
                    CellData cellData = new CellData(lastUpdateTime, asu, Integer.MAX_VALUE);
                    currentCell = new CellSignal(cellId, cellData);
                }
                break;
                case 3: {
                    int cid = CellInfoUtils.getCellIdFromLocation(cellLocation);
                    if (cid == -1 || cid == 0) {
                        break;
                    }

                    // The getCdmaDbm value is stored in the ASU slot of CellData.
                    int asu = CellInfoUtils.getCdmaDbm(signalStrength);

                    CellId cellId = new CellId(cid, -1, operator, networkClass);
                    CellData cellData = new CellData(lastUpdateTime, asu, Integer.MAX_VALUE);
                    currentCell = new CellSignal(cellId, cellData);
                }
                break;
                case 4: {
                    int cid = CellInfoUtils.getCellIdFromLocation(cellLocation);
                    if (cid == -1 || cid == 0) {
                        break;
                    }
                    // getRawLac of the location fills the TAC slot and is not checked for -1.
                    int tac = CellInfoUtils.getRawLac(cellLocation);

                    int asu = CellInfoUtils.getLteSignal(signalStrength);
                    int dbm = CellInfoUtils.getLteRsrp(signalStrength);

                    CellId cellId = new CellId(cid, tac, operator, networkClass);
                    CellData cellData = new CellData(lastUpdateTime, asu, dbm);
                    currentCell = new CellSignal(cellId, cellData);
                }
                break;
                // Any other network class leaves currentCell null.
                default:
                    break;
            }
        }
    }

    public ServiceState getServiceState() {
        return serviceState;
    }

    public CellSignal getCurrentCell() {
        return currentCell;
    }

    public CellSignal getPreviousCell() {
        return previousCell;
    }

    /**
     * Tries three sources in turn: the wrapper, then the service state's hidden getNetworkType and
     * getVoiceNetworkType, then the cell info list. E.g. wrapper UNKNOWN, getNetworkType UNKNOWN
     * and getVoiceNetworkType LTE returns LTE.
     */
    public int getNetworkType() {
        int type = telephony.getNetworkType();

        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN && serviceState != null) {
            // Try through Service State
            type = (Integer) Reflection.invokeMethod(serviceState, "getNetworkType",
                    TelephonyManager.NETWORK_TYPE_UNKNOWN);

            if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                type = (Integer) Reflection.invokeMethod(serviceState, "getVoiceNetworkType",
                        TelephonyManager.NETWORK_TYPE_UNKNOWN);
            }
        }

        // The first registered GSM, LTE or WCDMA cell is mapped to a representative type: GPRS,
        // LTE or UMTS. CDMA cells are skipped, so a list with only CDMA cells leaves the result
        // UNKNOWN.
        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final List<CellInfo> cellInfos = telephony.getAllCellInfo();
            if (cellInfos != null && !cellInfos.isEmpty()) {
                for (final CellInfo cellInfo : cellInfos) {
                    if (cellInfo.isRegistered()) {
                        if (cellInfo instanceof CellInfoGsm) {
                            return TelephonyManager.NETWORK_TYPE_GPRS;
                        } else if (cellInfo instanceof CellInfoLte) {
                            return TelephonyManager.NETWORK_TYPE_LTE;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                            return TelephonyManager.NETWORK_TYPE_UMTS;
                        }
                    }
                }
            }
        }

        return type;
    }

    /**
     * Tries the wrapper, then the service state, then the first registered cell, and returns an
     * empty string only when all three fail.
     */
    public String getOperatorNumeric() {
        String numeric = telephony.getOperatorNumeric();
        if (!TextUtils.isEmpty(numeric)) {
            return numeric;
        }

        if (serviceState != null) {
            numeric = serviceState.getOperatorNumeric();
            if (!TextUtils.isEmpty(numeric)) {
                return numeric;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final List<CellInfo> cellInfos = telephony.getAllCellInfo();
            if (cellInfos != null && !cellInfos.isEmpty()) {
                for (CellInfo cellInfo : cellInfos) {
                    // The first registered cell's code is returned even if that code is empty;
                    // later cells are not consulted.
                    if (cellInfo.isRegistered()) {
                        return CellInfoUtils.getOperatorCode(cellInfo);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Called after every rebuild, so getCurrentCell and getPreviousCell already reflect the change
     * when onChanged runs.
     */
    interface CellChangeCallback {
        void onChanged();
    }
}
