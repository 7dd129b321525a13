/*
 * Shows how many strength and BTS markers the database holds and offers buttons to reset, import
 * and export them. Each click logs an Analytics event and hands the action to the hosting
 * DBManagerActivity. Both counts are read when the fragment resumes, the strength count also on
 * phone changes, and the activity can call the public update methods after it changes the data. A
 * long press on the strength count copies the database file to external storage and opens a share
 * intent carrying it. The instance is retained, so views are bound and unbound once per view
 * lifecycle.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.telephony.CellStateListener;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.ui.activities.DBManagerActivity;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.FileCopier;
import com.beltarex.gsmfieldtestlib.util.FileUriProvider;
import com.beltarex.gsmfieldtestlib.util.FontLoader;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;

public class DBManagerFragment extends Fragment implements SignalStateDispatcher.PhonesListener {

    private Unbinder unbinder;

    @BindView(R.id.db_manager_strength_markers_count_label) TextView strengthMarkersCountLabel;
    @BindView(R.id.db_manager_strength_markers_count_value) TextView strengthMarkersCountValue;
    @BindView(R.id.db_manager_reset_strength_markers_button) Button resetStrengthMarkersButton;
    @BindView(R.id.db_manager_import_strength_markers_button) Button importStrengthMarkersButton;
    @BindView(R.id.db_manager_export_strength_markers_button) Button exportStrengthMarkersButton;

    @BindView(R.id.db_manager_bts_markers_count_label) TextView btsMarkersCountLabel;
    @BindView(R.id.db_manager_bts_markers_count_value) TextView btsMarkersCountValue;
    @BindView(R.id.db_manager_reset_bts_markers_button) Button resetBtsMarkersButton;
    @BindView(R.id.db_manager_import_bts_markers_button) Button importBtsMarkersButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate runs once while onCreateView() and onDestroyView()
        // repeat for each new view, so the Unbinder field is replaced every time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_db_manager, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Typeface typeface = FontLoader.getTypeface();
        strengthMarkersCountLabel.setTypeface(typeface);
        btsMarkersCountLabel.setTypeface(typeface);

        setButtonIcon(resetStrengthMarkersButton, R.drawable.ic_delete);
        // Every click handler casts getActivity() to DBManagerActivity, so only that activity can
        // host this fragment; any other host throws ClassCastException on click.
        resetStrengthMarkersButton.setOnClickListener(v -> {
            Analytics.sendEvent("Clicks", "DBManager", "ResetStrengthMarkers");
            ((DBManagerActivity)getActivity()).showResetStrengthMarkersDialog();
        });

        setButtonIcon(importStrengthMarkersButton, R.drawable.ic_import);
        importStrengthMarkersButton.setOnClickListener(v -> {
            Analytics.sendEvent("Clicks", "DBManager", "ImportStrengthMarkers");
            ((DBManagerActivity)getActivity()).onImportStrengthMarkersClicked();
        });

        setButtonIcon(exportStrengthMarkersButton, R.drawable.ic_export);
        exportStrengthMarkersButton.setOnClickListener(v -> {
            Analytics.sendEvent("Clicks", "DBManager", "ExportStrengthMarkers");
            ((DBManagerActivity)getActivity()).showExportDialog();
        });

        setButtonIcon(importBtsMarkersButton, R.drawable.ic_import);
        importBtsMarkersButton.setOnClickListener(v -> {
            Analytics.sendEvent("Clicks", "DBManager", "ImportBtsMarkers");
            ((DBManagerActivity)getActivity()).onImportBtsMarkersClicked();
        });

        setButtonIcon(resetBtsMarkersButton, R.drawable.ic_delete);
        resetBtsMarkersButton.setOnClickListener(v -> {
            Analytics.sendEvent("Clicks", "DBManager", "ResetBtsMarkers");
            ((DBManagerActivity)getActivity()).showResetBtsMarkersDialog();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause(). Both counts are refreshed on every call.
        CCMApplication.getSignalDispatcher().addListener(this);
        updateStrengthMarkersCount();
        updateBtsMarkersCount();
    }

    @Override
    public void onPause() {
        CCMApplication.getSignalDispatcher().removeListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * A phone change refreshes only the strength marker count. The BTS count updates only in
     * onResume() or through a direct call.
     */
    @Override
    public void onPhonesChanged(CellStateListener activePhone, CellStateListener phone1, CellStateListener phone2) {
        updateStrengthMarkersCount();
    }

    /**
     * The count is read on the calling thread, and only the text update is posted to the view's
     * queue. The field is dereferenced at once, so the view must be bound when this is called.
     */
    public void updateStrengthMarkersCount() {
        final long count = CCMApplication.getDatabase().strengthMarkers.count();
        strengthMarkersCountValue.post(() -> {
            // The isResumed() check runs when the posted task executes, not when it is posted.
            if (isResumed())
                strengthMarkersCountValue.setText(String.valueOf(count));
        });
    }

    /**
     * Works like updateStrengthMarkersCount(). No listener in this fragment calls it, so the BTS
     * number changes before the next resume only if the activity calls it.
     */
    public void updateBtsMarkersCount() {
        final long count = CCMApplication.getDatabase().btsMarkers.count();
        btsMarkersCountValue.post(() -> {
            if (isResumed())
                btsMarkersCountValue.setText(String.valueOf(count));
        });
    }

    @OnLongClick(R.id.db_manager_strength_markers_count_value)
    @SuppressWarnings("unused")
    public boolean onStrengthMarkersCountLongClick() {
        Context context = getContext();
        File sdCard = Environment.getExternalStorageDirectory();
        // When external storage is not writable nothing happens, but the long press is still
        // consumed.
        if (sdCard.canWrite()) {
            String exportFolder = CCMApplication.getInstance().getString(R.string.export_folder);
            // mkdir creates only the last folder level, under the external storage root.
            File exportDir = new File(sdCard.getPath() + "/" + exportFolder);
            if (!exportDir.exists())
                exportDir.mkdir();

            // Every export writes to the same name, database.db, in that folder.
            File exportFile = new File(exportDir, "database.db");
            FileCopier.copyFile(new File(CCMApplication.getDatabase().getPath()), exportFile);

            // Builds a send intent that carries the copied file as a stream typed as binary; the
            // data URI adds a subject taken from the app name.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, FileUriProvider.getFileUri(exportFile));
            intent.setDataAndType(Uri.parse("mailto:contact@mail.example?subject=" + getString(R.string.app_name)),
                    "application/octet-stream");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
        // Returning true marks the long press as handled, so no click follows it.
        return true;
    }


    /**
     * Places the icon in the left slot and clears the other three. VectorDrawableCompat loads
     * vector resources on API levels without native vector support.
     */
    private void setButtonIcon(TextView view, int drawableId) {
        view.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getActivity().getResources(), drawableId, getActivity().getTheme()), null, null, null);
    }
}
