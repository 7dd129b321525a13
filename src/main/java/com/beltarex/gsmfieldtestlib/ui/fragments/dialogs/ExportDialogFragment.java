/*
 * Builds a cancelable, untitled dialog from the dialog_export layout and wires its three buttons
 * in onCreateView. Every button dismisses through dismissDelayed and records an analytics event
 * under ExportDialogResult. The two format buttons also pass their format to the activity first.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltarex.gsmfieldtestlib.ui.activities.DBManagerActivity;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestpro.R;

/**
 * Lets the user choose the export format: KML or log (CSV). The choice goes to the hosting
 * activity only if it implements Listener; cancel just closes the dialog.
 */
public class ExportDialogFragment extends BaseDialogFragment {

    public interface Listener {
        void onExportFormatSelected(DBManagerActivity.ExportFormat format);
    }

    /**
     * The factory sets the no-title style and cancelability, so every instance it makes looks the
     * same; the fragment takes no arguments.
     */
    public static ExportDialogFragment newInstance() {
        ExportDialogFragment fragment = new ExportDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_export, container, false);

        setupFormatButton(view, R.id.dialog_export_kml, DBManagerActivity.ExportFormat.EXPORT_AS_KML, "KML");
        setupFormatButton(view, R.id.dialog_export_log, DBManagerActivity.ExportFormat.EXPORT_AS_LOG, "Log");
        setupCancelButton(view);
        return view;
    }

    /**
     * The label is only the analytics value, such as "KML" for the KML button, while format is
     * what the activity receives.
     */
    private void setupFormatButton(View view, int id, DBManagerActivity.ExportFormat format, String label) {
        view.findViewById(id).setOnClickListener(button -> {
            dismissDelayed(button);

            Activity activity = getActivity();
            // If the activity does not implement Listener or is null, it gets nothing, but the
            // analytics event below is still sent.
            if (activity != null && activity instanceof Listener) {
                ((Listener)activity).onExportFormatSelected(format);
            }
            Analytics.sendEvent("Clicks", "ExportDialogResult", label);
        });
    }

    /**
     * Cancel passes no format, so the activity is never called; it only dismisses and logs
     * "Cancel".
     */
    private void setupCancelButton(View view) {
        view.findViewById(R.id.dialog_cancel).setOnClickListener(button -> {
            dismissDelayed(button);
            Analytics.sendEvent("Clicks", "ExportDialogResult", "Cancel");
        });
    }
}
