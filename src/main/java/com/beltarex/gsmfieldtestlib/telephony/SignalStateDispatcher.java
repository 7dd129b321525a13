/*
 * Owns the CellStateListener instances for the device's SIM setup and passes their change
 * notifications to registered PhonesListeners. start creates slot listeners when a SIM is ready,
 * or a single listener without a subscription otherwise, and then starts polling on each. stop
 * stops them and drops the references. Every change from any listener is passed on with all three
 * references, unused ones being null, and pickPhone chooses which of them matches the active SIM.
 */
package com.beltarex.gsmfieldtestlib.telephony;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.util.SimStateDetector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignalStateDispatcher implements CellStateListener.CellChangeCallback {

    static final String TAG = "SignalStateDispatcher";

    /**
     * After start, either the slot listeners or defaultPhone are set, never both; all three are
     * null before start and after stop.
     */
    private CellStateListener slot0Phone;
    private CellStateListener slot1Phone;
    private CellStateListener defaultPhone;

    /**
     * CopyOnWriteArrayList lets onChanged iterate while listeners are added or removed, even from
     * inside a callback.
     */
    private final List<PhonesListener> listeners = new CopyOnWriteArrayList<>();

    public void start() {
        SimStateDetector simDetector = SimStateDetector.getInstance();
        // A ready SIM in either slot selects slot listeners; on a multi-SIM device both are
        // created even if only one slot is ready.
        if (simDetector.isSimReady(0) || simDetector.isSimReady(1)) {
            if (!simDetector.isMultiSim()) {
                // Single SIM: listen on slot 0 only
                slot0Phone = new CellStateListener(0, this);
            } else {
                // Multi SIM: listen on both slots
                slot0Phone = new CellStateListener(0, this);
                slot1Phone = new CellStateListener(1, this);
            }
        } else {
            // No SIM ready: listen without a subscription
            defaultPhone = new CellStateListener(-1, this);
        }
        if (defaultPhone != null) {
            defaultPhone.startPolling();
        }
        if (slot0Phone != null) {
            slot0Phone.startPolling();
        }
        if (slot1Phone != null) {
            slot1Phone.startPolling();
        }
    }

    public void stop() {
        if (slot0Phone != null) {
            slot0Phone.stopPolling();
        }
        if (slot1Phone != null) {
            slot1Phone.stopPolling();
        }
        if (defaultPhone != null) {
            defaultPhone.stopPolling();
        }
        slot0Phone = null;
        slot1Phone = null;
        defaultPhone = null;
    }

    public void addListener(final PhonesListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // A new listener gets an immediate snapshot only when READ_PHONE_STATE is granted;
            // otherwise it waits for the next change. Adding the same listener twice is ignored.
            if (ContextCompat.checkSelfPermission(CCMApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                listener.onPhonesChanged(slot0Phone, slot1Phone, defaultPhone);
            }
        }
    }

    public void removeListener(final PhonesListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onChanged() {
        for (final PhonesListener listener : listeners) {
            listener.onPhonesChanged(slot0Phone, slot1Phone, defaultPhone);
        }
    }

    /**
     * Mirrors the choice made in start, preferring slot 0 on multi-SIM devices when it is ready.
     * It returns null when the matching listener is null, e.g. after stop.
     */
    public static CellStateListener pickPhone(final CellStateListener slot0Phone,
                                              final CellStateListener slot1Phone,
                                              final CellStateListener defaultPhone) {

        SimStateDetector simDetector = SimStateDetector.getInstance();
        if (simDetector.isSimReady(0) || simDetector.isSimReady(1)) {
            if (!simDetector.isMultiSim()) {
                return slot0Phone;
            } else {
                if (simDetector.isSimReady(0)) {
                    return slot0Phone;
                } else {
                    return slot1Phone;
                }
            }

        } else {
            return defaultPhone;
        }


    }

    public interface PhonesListener {
        void onPhonesChanged(
                CellStateListener slot0Phone, CellStateListener slot1Phone, CellStateListener defaultPhone);
    }
}
