/*
 * Keeps the foreground notification in step with the primary phone's service state and current
 * cell. The constructor loads the labels, picks a builder for the platform version and sets the
 * title, the initial icon and the intent that opens the main activity. One builder is reused
 * throughout: buildNotification supplies the first notification for startForeground, and each
 * onPhonesChanged call changes its icon and text and re-posts it under NOTIFICATION_ID.
 * buildSummary assembles that text from the values chosen per radio type. cancel removes the
 * notification when the service stops.
 */
package com.beltarex.gsmfieldtestlib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.ServiceState;

import com.signal.icons.SignalIcons;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellSignal;
import com.beltarex.gsmfieldtestlib.telephony.CellStateListener;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestlib.util.CellInfoUtils;
import com.beltarex.gsmfieldtestlib.util.ServiceStateStrings;
import com.beltarex.gsmfieldtestpro.R;

/**
 * Updates status notification when phone state changes
 */
class SignalNotifier implements SignalStateDispatcher.PhonesListener {

    /**
     * Evaluates to 4380 + 6 = 4386; the service passes the same id to startForeground, so notify
     * and cancel act on that notification.
     */
    static final int NOTIFICATION_ID = 4380 + "CCMPro".length();

    private final String cidLabel;
    private final String rssiLabel;
    private final String rsrpLabel;
    private final NotificationCompat.Builder builder;
    private final NotificationManager notificationManager;

    SignalNotifier() {
        cidLabel = CCMApplication.getInstance().getString(R.string.summary_info_cid_label);
        rssiLabel = CCMApplication.getInstance().getString(R.string.summary_info_rssi_label);
        rsrpLabel = CCMApplication.getInstance().getString(R.string.summary_info_rsrp_label);
        notificationManager = (NotificationManager) CCMApplication.getInstance()
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification must name a channel, so the constructor without a channel
        // is used only below that version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(CCMApplication.getInstance(), "common_notifications");
        } else {
            builder = new NotificationCompat.Builder(CCMApplication.getInstance());
        }

        Intent resultIntent = new Intent(CCMApplication.getInstance(), CCMMainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings an existing main activity
        // forward instead of stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingActivityIntent = PendingIntent.getActivity(
                CCMApplication.getInstance(), 0, resultIntent, 0);

        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(CCMApplication.getInstance().getResources()
                        .getString(R.string.msg_service_started))
                .setContentText("")
                .setSmallIcon(SignalIcons.forStrength(0))
                .setContentIntent(pendingActivityIntent);
    }

    /**
     * Resets the text to the service-started message, so a rebuild after earlier updates shows
     * that message rather than the last summary.
     */
    Notification buildNotification() {
        return builder
                .setContentText(CCMApplication.getInstance().getString(R.string.msg_service_started))
                .build();
    }

    void cancel() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onPhonesChanged(CellStateListener primaryActivePhone,
            CellStateListener secondaryPhone, CellStateListener tertiaryPhone) {
        // Only the primary phone is read; the secondary and tertiary arguments are not used here.
        ServiceState serviceState = null;
        CellSignal signal = null;
        if (primaryActivePhone != null) {
            serviceState = primaryActivePhone.getServiceState();
            signal = primaryActivePhone.getCurrentCell();
        }

        String summary = CCMApplication.getInstance().getString(R.string.msg_service_started);
        // A missing service state is treated as out of service, so the summary shows that state's
        // label and the icon gets strength 0.
        int state = serviceState == null ? ServiceState.STATE_OUT_OF_SERVICE : serviceState.getState();
        // Stays 0 unless a case below sets it, so the icon gets 0 in every state other than in
        // service with a known cell.
        int strengthDbm = 0;
        if (state == ServiceState.STATE_OUT_OF_SERVICE
                || state == ServiceState.STATE_EMERGENCY_ONLY
                || state == ServiceState.STATE_POWER_OFF) {
            int labelRes = ServiceStateStrings.serviceStateLabelRes(state);
            summary = CCMApplication.getInstance().getString(labelRes);
        } else if (state == ServiceState.STATE_IN_SERVICE) {
            boolean hexFormat = CCMApplication.getPreferences().isHexFormat();
            // When in service but without a current cell, the summary stays at the service-started
            // message.
            if (signal != null) {
                CellId cell = signal.getCell();
                int rawCid = cell.rawCid;
                int lac = cell.areaCode;
                int radioType = cell.radioType;
                CellData data = signal.getSignal();
                int rawRssi = data.asu;
                String locationCode = "";
                String locationLabel;
                String cidValue = "";
                String rssi;
                String rsrp = "";
                String generationName = CellInfoUtils.getGenerationName(radioType);
                switch (radioType) {
                    case 0:
                    case 1:
                    case 2:
                        // -1 marks an unknown cell id; cidValue then stays empty, but buildSummary
                        // still prints the cid label.
                        if (rawCid != -1) {
                            cidValue = CellInfoUtils.formatCell16(rawCid, hexFormat);
                        }
                        locationLabel = CCMApplication.getInstance()
                                .getString(R.string.summary_info_lac_label);
                        if (lac != -1) {
                            locationCode = CellInfoUtils.formatLac(lac, hexFormat);
                        }
                        strengthDbm = CellInfoUtils.gsmAsuToDbm(rawRssi);
                        // A conversion result of 0 is shown as "-" rather than as a number.
                        if (strengthDbm != 0) {
                            rssi = String.valueOf(strengthDbm);
                        } else {
                            rssi = "-";
                        }
                        break;
                    case 3:
                        if (rawCid != -1) {
                            cidValue = CellInfoUtils.formatCell32(rawCid, hexFormat);
                        }
                        // For radio type 3 the normalized asu is both the displayed value and the
                        // icon strength, and no area code is shown.
                        strengthDbm = CellInfoUtils.normalizeAsu(rawRssi);
                        if (strengthDbm != 0) {
                            rssi = String.valueOf(strengthDbm);
                        } else {
                            rssi = "-";
                        }
                        locationCode = "";
                        locationLabel = "";
                        break;
                    case 4:
                        if (rawCid != -1) {
                            cidValue = CellInfoUtils.formatLacCi(rawCid, hexFormat);
                        }
                        locationLabel = CCMApplication.getInstance()
                                .getString(R.string.summary_info_tac_label);
                        if (lac != -1) {
                            locationCode = CellInfoUtils.formatLac(lac, hexFormat);
                        }
                        // the notification icon follows RSRP here
                        strengthDbm = data.rsrp;
                        // Integer.MAX_VALUE is treated as no RSRP, so rsrp stays empty and is left
                        // out of the summary, while strengthDbm keeps the raw value for the icon.
                        if (strengthDbm != Integer.MAX_VALUE) {
                            rsrp = String.valueOf(strengthDbm);
                        }
                        rssi = "";
                        break;
                    default:
                        // Unknown radio types show only the generation name and an empty cid, with
                        // strength 0 for the icon.
                        strengthDbm = 0;
                        locationCode = "";
                        locationLabel = "";
                        rssi = "";
                        break;
                }
                summary = buildSummary(generationName, cidValue, locationLabel, locationCode,
                        rssi, rsrp);

            }
        }

        // Runs for every state, so an out-of-service update also resets the icon and the text.
        builder.setSmallIcon(SignalIcons.forStrength(strengthDbm));
        builder.setContentText(summary);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Joins the parts with "; " and omits the location, rssi and rsrp parts when their value is
     * empty, while the generation and cid parts are always present. For example, a radio type 4
     * cell with area code 5678 and rsrp -100 gives the symbol, the generation name, the cid label
     * and value, the TAC label with 5678 and the RSRP label with -100, with no RSSI part.
     */
    private String buildSummary(String generationName, String cidValue,
            String locationLabel, String locationCode, String rssi, String rsrp) {
        StringBuilder summary = new StringBuilder();
        // The symbol is built from its code point, which lies outside the 16-bit range and so
        // needs two chars.
        summary.append(/*📶*/ new String(new int[]{ 0x1F4F6 }, 0, 1));
        summary.append(" ");
        summary.append(generationName);
        summary.append("; ");
        summary.append(cidLabel);
        summary.append(" ");
        summary.append(cidValue);
        if (!locationCode.equals("")) {
            summary.append("; ");
            summary.append(locationLabel);
            summary.append(" ");
            summary.append(locationCode);
        }
        if (!rssi.equals("")) {
            summary.append("; ");
            summary.append(rssiLabel);
            summary.append(" ");
            summary.append(rssi);
        }
        if (!rsrp.equals("")) {
            summary.append("; ");
            summary.append(rsrpLabel);
            summary.append(" ");
            summary.append(rsrp);
        }
        return summary.toString();
    }

}
