/*
 * Sends events and screen views through the shared Google Analytics Tracker held by
 * CCMApplication. It also maps export formats and export-complete dialog types to fixed names used
 * in reporting.
 */
package com.beltarex.gsmfieldtestlib.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.ui.activities.DBManagerActivity;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.ExportCompleteDialogFragment;

public final class Analytics {
    public static void sendEvent(String category, String action, String label) {
        CCMApplication application = CCMApplication.getInstance();
        Tracker tracker = application.getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * The screen name is set on the shared tracker, so it stays attached to later hits, including
     * events from sendEvent, until another screen is set.
     */
    public static void sendScreen(String screenName) {
        CCMApplication application = CCMApplication.getInstance();
        Tracker tracker = application.getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Formats other than KML and LOG map to null, and a null format throws NullPointerException at
     * the switch.
     */
    public static String getExportResultName(DBManagerActivity.ExportFormat format) {
        switch (format) {
            case EXPORT_AS_KML:
                return "KmlExportResult";
            case EXPORT_AS_LOG:
                return "LogExportResult";
        }
        return null;
    }

    /**
     * As in getExportResultName, unlisted types give null and a null type throws at the switch.
     */
    public static String getDialogName(ExportCompleteDialogFragment.ExportCompleteType type) {
        switch (type) {
            case IMAGE_EXPORT_COMPLETE:
                return "ImageExportedDialog";
            case KML_EXPORT_COMPLETE:
                return "KmlExportedDialog";
            case LOG_EXPORT_COMPLETE:
                return "LogExportedDialog";
        }
        return null;
    }
}
