/*
 * Runs the database management screen: it clears, imports and exports strength and BTS markers
 * through dialogs, storage permission checks and a shared headless TaskProgressFragment.
 * Confirmation and export dialogs report back through the listener callbacks, and file selection
 * goes through FileSelectorActivity and returns in onActivityResult. When storage permission is
 * missing, the request code records which action to resume, and onRequestPermissionsResult picks
 * that action up again. Import and export outcomes come back through the public on...Imported and
 * onExportFinished methods, which log an analytics event, show a result dialog and refresh the
 * marker counts in DBManagerFragment.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.ui.fragments.DBManagerFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.TaskProgressFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.AlertDialogFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.ConfirmationDialogFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.ExportCompleteDialogFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.ExportDialogFragment;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.IntArrays;
import com.beltarex.gsmfieldtestlib.util.LabeledValue;
import com.beltarex.gsmfieldtestlib.util.ThreadHelper;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;

public class DBManagerActivity extends BaseActivity implements ConfirmationDialogFragment.Listener, ExportDialogFragment.Listener {

	/**
	 * Passed from ExportDialogFragment to onExportFormatSelected, and back into onExportFinished
	 * to pick the analytics name and completion dialog.
	 */
	public enum ExportFormat {
		EXPORT_AS_KML,
		EXPORT_AS_LOG
	}

	/**
	 * Permission request codes 1 to 4 each map to the action resumed in
	 * onRequestPermissionsResult; they are kept separate from the activity-result codes below.
	 */
	private static final int RC_DBM_KML_STORAGE = 1;
	private static final int RC_DBM_LOG_STORAGE = 2;
	private static final int RC_FILE_STORAGE = 3;
	private static final int RC_FILE_STORAGE_CLF = 4;
	/**
	 * Activity-result codes for FileSelectorActivity: 2139 imports the pick as strength markers
	 * (csv), 2140 as BTS markers (clf).
	 */
	private static final int DBM_RC_SELECT_FILE = 2139;
	private static final int DBM_RC_SELECT_FILE_CLF = 2140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_db_manager);

		// Passes the layout's ad container to the base hook, which does nothing unless overridden.
		initAdBanner((ViewGroup) findViewById(R.id.ad_container));
	}

	@Override
	protected void onResume() {
		super.onResume();

		Analytics.sendScreen("DBManager");
	}

	public void showResetStrengthMarkersDialog() {
		ConfirmationDialogFragment.newInstance(ConfirmationDialogFragment.ConfirmationType.RESET_STRENGTH_MARKERS, getString(R.string.dialog_confirmation))
				.show(getSupportFragmentManager(), "ConfirmationDialogFragment");
	}

	public void showResetBtsMarkersDialog() {
		ConfirmationDialogFragment.newInstance(ConfirmationDialogFragment.ConfirmationType.RESET_BTS_MARKERS, getString(R.string.dialog_confirmation))
				.show(getSupportFragmentManager(), "ConfirmationDialogFragment");
	}

	@Override
	public void onConfirmationResult(ConfirmationDialogFragment.ConfirmationType type, boolean confirmed) {
		// A declined confirmation leaves the database unchanged.
		if (!confirmed) {
			return;
		}

		switch (type) {
			case RESET_STRENGTH_MARKERS:
				resetStrengthMarkers();
				break;
			case RESET_BTS_MARKERS:
				resetBtsMarkers();
				break;
		}
	}

	private void resetStrengthMarkers() {
		// The clear runs on the background executor, and the refresh follows it inside the same
		// task so the counts are read after clearing.
		ThreadHelper.backgroundExecutor.execute(() -> {
			CCMApplication.getDatabase().strengthMarkers.clear();
			refreshDbManagerFragment();
		});
	}

	private void resetBtsMarkers() {
		ThreadHelper.backgroundExecutor.execute(() -> {
			CCMApplication.getDatabase().btsMarkers.clear();
			refreshDbManagerFragment();
		});
	}

	public void onImportStrengthMarkersClicked() {
		// Import asks for WRITE_EXTERNAL_STORAGE before opening the selector; if it is missing,
		// RC_FILE_STORAGE makes the grant open the csv selector.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermissionForCsv();
			return;
		}

		launchCsvFileSelector();
	}

	private void requestStoragePermissionForCsv() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_FILE_STORAGE);
	}

	private void launchCsvFileSelector() {
		Intent intent = new Intent(this, FileSelectorActivity.class);
		// FileSelectorActivity compares these with lower-cased extensions, so entries must be
		// lower case.
		intent.putExtra("FilterByExtension", new String[]{"csv"});
		intent.putExtra("title", getString(R.string.dialog_import_title, getString(R.string.extension_csv)));
		startActivityForResult(intent, DBM_RC_SELECT_FILE);
	}

	private void launchClfFileSelector() {
		Intent intent = new Intent(this, FileSelectorActivity.class);
		intent.putExtra("FilterByExtension", new String[]{"clf"});
		intent.putExtra("title", getString(R.string.dialog_import_title, getString(R.string.extension_clf)));
		startActivityForResult(intent, DBM_RC_SELECT_FILE_CLF);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; a missing extra or a null file name, as happens when the
		// selector is left with the back key, imports nothing.
		if (requestCode == DBM_RC_SELECT_FILE || requestCode == DBM_RC_SELECT_FILE_CLF) {
			if (data != null) {
				LabeledValue labeledValue = data.getParcelableExtra(LabeledValue.class.getCanonicalName());
				if (labeledValue != null && labeledValue.value != null) {
					// The selector returns the folder path (ending in "/") as label and the file
					// name as value, for example "/sdcard/" and "m.csv" giving /sdcard/m.csv.
					File importFile = new File(labeledValue.label, labeledValue.value);

					switch (requestCode) {
						case DBM_RC_SELECT_FILE:
							importStrengthMarkersFrom(importFile);
							break;
						case DBM_RC_SELECT_FILE_CLF:
							importBtsMarkersFrom(importFile);
							break;
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void importStrengthMarkersFrom(File inputFile) {
		TaskProgressFragment worker = getWorkerFragment();
		worker.startLoadTask(inputFile);
	}

	/**
	 * A null count means the import failed; otherwise the count fills the finished-import message.
	 */
	public void onStrengthMarkersImported(Integer markersImported) {
		if (markersImported == null) {
			Analytics.sendEvent("Events", "StrengthMarkersImportResult", "ImportFailure");

			AlertDialogFragment.newInstance(getString(R.string.dialog_markers_import_failed))
					.show(getSupportFragmentManager(), "AlertDialogFragment");
		} else {
			Analytics.sendEvent("Events", "StrengthMarkersImportResult", "ImportSuccess");

			AlertDialogFragment.newInstance(getString(R.string.dialog_markers_import_finished, markersImported))
					.show(getSupportFragmentManager(), "AlertDialogFragment");
		}

		// The refresh runs on both outcomes, so the displayed count matches the database after a
		// partial or failed import.
		refreshDbManagerFragment();
	}

	public void showExportDialog() {
		ExportDialogFragment.newInstance().show(getSupportFragmentManager(), "ExportDialogFragment");
	}

	@Override
	public void onExportFormatSelected(ExportFormat format) {
		switch (format) {
			case EXPORT_AS_KML:
				exportKmlWithPermissionCheck();
				break;
			case EXPORT_AS_LOG:
				exportLogWithPermissionCheck();
				break;
		}
	}

	/**
	 * Without storage permission the export is deferred: the request code RC_DBM_KML_STORAGE makes
	 * a later grant start the KML export.
	 */
	private void exportKmlWithPermissionCheck() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermission(RC_DBM_KML_STORAGE);
			return;
		}

		startKmlExport();
	}

	private void exportLogWithPermissionCheck() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermission(RC_DBM_LOG_STORAGE);
			return;
		}

		startLogExport();
	}

	private void requestStoragePermission(int requestCode) {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	}

	private void startKmlExport() {
		TaskProgressFragment worker = getWorkerFragment();
		worker.startKmlExportTask();
	}

	private void startLogExport() {
		TaskProgressFragment worker = getWorkerFragment();
		worker.startLogExportTask();
	}

	/**
	 * A null outputFile signals a failed export; on success the dialog shows the file's absolute
	 * path.
	 */
	public void onExportFinished(ExportFormat format, File outputFile) {
		if (outputFile == null) {
			Analytics.sendEvent("Events", Analytics.getExportResultName(format), "ExportFailure");

			AlertDialogFragment.newInstance(getString(R.string.dialog_error_while_saving))
					.show(getSupportFragmentManager(), "AlertDialogFragment");
		} else {
			Analytics.sendEvent("Events", Analytics.getExportResultName(format), "ExportSuccess");

			// Any format other than KML, which is only LOG in the enum, gets the LOG completion
			// dialog.
			ExportCompleteDialogFragment.ExportCompleteType dialogType = (format == ExportFormat.EXPORT_AS_KML)
					? ExportCompleteDialogFragment.ExportCompleteType.KML_EXPORT_COMPLETE
					: ExportCompleteDialogFragment.ExportCompleteType.LOG_EXPORT_COMPLETE;
			ExportCompleteDialogFragment.newInstance(dialogType, getString(R.string.dialog_file_saved), outputFile.getAbsolutePath())
					.show(getSupportFragmentManager(), "ExportCompleteDialogFragment");
		}

		refreshDbManagerFragment();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each branch resumes the action that was waiting for the grant; grant results pass when
		// IntArrays.allZero accepts them (PERMISSION_GRANTED is 0), and denials or other codes
		// fall through to super.
		if (requestCode == RC_DBM_KML_STORAGE && IntArrays.allZero(grantResults)) {
			startKmlExport();
		} else if (requestCode == RC_DBM_LOG_STORAGE && IntArrays.allZero(grantResults)) {
			startLogExport();
		} else if (requestCode == RC_FILE_STORAGE && IntArrays.allZero(grantResults)) {
			launchCsvFileSelector();
		} else if (requestCode == RC_FILE_STORAGE_CLF && IntArrays.allZero(grantResults)) {
			launchClfFileSelector();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onImportBtsMarkersClicked() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermissionForClf();
			return;
		}

		launchClfFileSelector();
	}

	private void requestStoragePermissionForClf() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_FILE_STORAGE_CLF);
	}

	/**
	 * All tasks share one headless worker found by the tag "WorkerFragment", so repeated calls
	 * reuse the same instance.
	 */
	private TaskProgressFragment getWorkerFragment() {
		TaskProgressFragment worker = (TaskProgressFragment) getSupportFragmentManager().findFragmentByTag("WorkerFragment");
		if (worker == null) {
			worker = new TaskProgressFragment();
			// executePendingTransactions makes the add take effect at once, so the caller can
			// start a task on the fragment it gets back; commitAllowingStateLoss lets the add go
			// through even after the state has been saved.
			getSupportFragmentManager().beginTransaction().add(worker, "WorkerFragment").commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}

		return worker;
	}

	private void importBtsMarkersFrom(File inputFile) {
		TaskProgressFragment worker = getWorkerFragment();
		worker.startImportTask(inputFile);
	}

	/**
	 * Same contract as onStrengthMarkersImported: null means failure, otherwise the number of
	 * markers imported.
	 */
	public void onBtsMarkersImported(Integer markersImported) {
		if (markersImported == null) {
			Analytics.sendEvent("Events", "BtsMarkersImportResult", "ImportFailure");

			AlertDialogFragment.newInstance(getString(R.string.dialog_markers_import_failed))
					.show(getSupportFragmentManager(), "AlertDialogFragment");
		} else {
			Analytics.sendEvent("Events", "BtsMarkersImportResult", "ImportSuccess");

			AlertDialogFragment.newInstance(getString(R.string.dialog_markers_import_finished, markersImported))
					.show(getSupportFragmentManager(), "AlertDialogFragment");
		}

		refreshDbManagerFragment();
	}

	/**
	 * The refresh is skipped when the fragment is absent or its isResumed() check fails.
	 */
	private void refreshDbManagerFragment() {
		// The fragment is looked up by its container id in activity_db_manager.
		DBManagerFragment dbManagerFragment = (DBManagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_db_manager);
		if (dbManagerFragment != null && dbManagerFragment.isResumed()) {
			dbManagerFragment.updateStrengthMarkersCount();
			dbManagerFragment.updateBtsMarkersCount();
		}
	}

}
