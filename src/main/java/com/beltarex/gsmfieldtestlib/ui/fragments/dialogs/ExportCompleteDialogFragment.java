/*
 * Reports a finished export, showing the message and the file path with OK, Open and Share
 * buttons. The file is resolved once in onCreateView. Open and Share each build an intent carrying
 * a URI from FileUriProvider and a MIME type chosen by export type. Each of those buttons is
 * hidden when there is no URI or no app can handle its intent. Every button logs an analytics
 * click named after the export type's dialog.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.FileUriProvider;
import com.beltarex.gsmfieldtestlib.util.FontLoader;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;

public class ExportCompleteDialogFragment extends BaseDialogFragment {

    public enum ExportCompleteType {
        IMAGE_EXPORT_COMPLETE,
        KML_EXPORT_COMPLETE,
        LOG_EXPORT_COMPLETE,
    }

    public static ExportCompleteDialogFragment newInstance(
            ExportCompleteType type,
            String message,
            String filePath) {
        ExportCompleteDialogFragment fragment = new ExportCompleteDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("key_type", type);
        args.putString("key_message", message);
        args.putString("key_file_path", filePath);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, 0);
        // Unlike the other dialogs here, this passes false to setCancelable().
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_export_complete, container, false);

        File file = getFile();

        setupMessage(view);
        setupDetails(view);
        setupOkButton(view);
        setupOpenButton(view, file);
        setupShareButton(view, file);
        return view;
    }

    /**
     * Returns null when no path was given or when the file doesn't exist; that null is then passed
     * on to FileUriProvider.getFileUri.
     */
    private File getFile() {
        String filePath = getArguments().getString("key_file_path");
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    private void setupMessage(View view) {
        String message = getArguments().getString("key_message");
        ((TextView)view.findViewById(R.id.dialog_message)).setText(message);
    }

    /**
     * Shows the raw path from the arguments even when getFile returned null.
     */
    private void setupDetails(View view) {
        String filePath = getArguments().getString("key_file_path");
        TextView detailsView = ((TextView)view.findViewById(R.id.dialog_details));
        detailsView.setTypeface(FontLoader.getTypeface());
        detailsView.setText(filePath);
    }

    private void setupOkButton(View view) {
        view.findViewById(R.id.dialog_ok).setOnClickListener(button -> {
            dismissDelayed(button);

            Analytics.sendEvent("Clicks",
                    Analytics.getDialogName(getExportType()), "OK");
        });
    }

    private void setupOpenButton(View view, File file) {

        Uri uri = FileUriProvider.getFileUri(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data, type and flags are set only when there is a URI; otherwise the intent stays bare
        // and the button is hidden below.
        if (uri != null) {
            // Allow reading user files in other apps
            intent.setDataAndType(uri, getMimeType());
            // Gives the receiving app read access to the URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // resolveActivity returns null when no installed activity matches, so the button's
        // visibility is decided once, when the view is created.
        if (uri == null || intent.resolveActivity(getContext().getPackageManager()) == null) {
            // No apps can open that file - hide the button.
            view.findViewById(R.id.dialog_open).setVisibility(View.GONE);
            return;
        }

        view.findViewById(R.id.dialog_open).setOnClickListener(button -> {
            dismissDelayed(button);
            // Shows a chooser titled with the dialog_open string rather than launching a default
            // app directly.
            getContext().startActivity(Intent.createChooser(intent,
                    getString(R.string.dialog_open)));

            Analytics.sendEvent("Clicks",
                    Analytics.getDialogName(getExportType()), "Open");
        });
    }

    private void setupShareButton(View view, File file) {

        Uri uri = FileUriProvider.getFileUri(file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (uri != null) {
            // Allow reading user files in other apps
            intent.setType(getMimeType());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (uri == null || intent.resolveActivity(getContext().getPackageManager()) == null) {
            // No apps can receive that file - hide the button.
            view.findViewById(R.id.dialog_share).setVisibility(View.GONE);
            return;
        }

        // Unlike the other buttons, Share doesn't dismiss the dialog, so it stays open after the
        // chooser.
        view.findViewById(R.id.dialog_share).setOnClickListener((button) -> {
            getContext().startActivity(Intent.createChooser(intent,
                    getString(R.string.dialog_share)));

            Analytics.sendEvent("Clicks",
                    Analytics.getDialogName(getExportType()), "Share");
        });
    }

    private ExportCompleteType getExportType() {
        return (ExportCompleteType)getArguments().get("key_type");
    }

    private String getMimeType() {
        // PNG for images, the KML type for KML and CSV for logs; the default branch returns null.
        switch (getExportType()) {
            case IMAGE_EXPORT_COMPLETE:
                return "image/png";
            case KML_EXPORT_COMPLETE:
                return "application/vnd.google-earth.kml+xml";
            case LOG_EXPORT_COMPLETE:
                return "text/csv";
            default:
                return null;
        }
    }
}
