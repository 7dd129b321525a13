/*
 * A retained worker fragment that starts five kinds of import and export tasks, keeps a reference
 * to each one while it runs, and shows one shared progress dialog. Because the instance survives
 * activity recreation, onPause detaches this fragment as listener from every pending task, and
 * onResume reattaches it and shows the dialog again. Each completion callback clears its task
 * reference, hides the dialog, and passes the result to the host activity if that activity has the
 * expected type and is not finishing.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beltarex.gsmfieldtestlib.export.BatchImportTask;
import com.beltarex.gsmfieldtestlib.export.ImageSaveTask;
import com.beltarex.gsmfieldtestlib.export.MarkerExportTask;
import com.beltarex.gsmfieldtestlib.export.LogExportTask;
import com.beltarex.gsmfieldtestlib.export.RecordImportTask;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestlib.ui.activities.DBManagerActivity;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;

/**
 * Runs background import/export tasks and shows a progress dialog while they are active.
 * <p>Results are passed to the hosting activity.
 */
public class TaskProgressFragment extends Fragment implements ImageSaveTask.Listener,
  BatchImportTask.ImportListener, RecordImportTask.RecordImportListener,
  MarkerExportTask.ExportListener, LogExportTask.ExportCallback {

  /**
   * Each task field is set by its starter and cleared only in its completion callback; non-null
   * means this fragment is still waiting for that result.
   */
  private ImageSaveTask bitmapTask;
  private MarkerExportTask kmlExportTask;
  private LogExportTask logExportTask;
  private RecordImportTask loadTask;
  private BatchImportTask importTask;
  /**
   * Rebuilt in onActivityCreated for each new activity, since a dialog is tied to the activity
   * context it was created with.
   */
  private ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps the task references across activity recreation; only the dialog
    // is built again.
    setRetainInstance(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // One dialog serves all tasks and cannot be cancelled; showProgress and hideProgress toggle
    // this same instance. It is shown for the task that first adds this worker, and again after
    // the retained worker is attached to a new activity only while a task is still pending.
    boolean show = progressDialog == null || loadTask != null || bitmapTask != null
      || kmlExportTask != null || logExportTask != null || importTask != null;
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    if (show) {
      progressDialog.show();
    }
    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    progressDialog.setContentView(R.layout.view_progress_bar);
  }

  /**
   * Listeners are reattached to tasks still running. onPause() sets them to null, and this
   * restores them.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (loadTask != null) {
      loadTask.setListener(this);
    }
    if (bitmapTask != null) {
      bitmapTask.setListener(this);
    }
    if (kmlExportTask != null) {
      kmlExportTask.setListener(this);
    }
    if (logExportTask != null) {
      logExportTask.setListener(this);
    }
    if (importTask != null) {
      importTask.setListener(this);
    }
    if (loadTask != null || bitmapTask != null || kmlExportTask != null
      || logExportTask != null || importTask != null) {
      showProgress();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (loadTask != null) {
      loadTask.setListener(null);
    }
    if (bitmapTask != null) {
      bitmapTask.setListener(null);
    }
    if (kmlExportTask != null) {
      kmlExportTask.setListener(null);
    }
    if (logExportTask != null) {
      logExportTask.setListener(null);
    }
    if (importTask != null) {
      importTask.setListener(null);
    }
    // The dialog is hidden while paused; onResume shows it again if any task is still pending.
    if (loadTask != null || bitmapTask != null || kmlExportTask != null
      || logExportTask != null || importTask != null) {
      hideProgress();
    }
  }

  /* -------------------------------- Task starters -------------------------------- */

  public void startBitmapTask(Bitmap bitmap) {
    // The listener is attached before execute; this method does not show the dialog, which
    // onActivityCreated or onResume shows.
    bitmapTask = new ImageSaveTask(bitmap);
    bitmapTask.setListener(this);
    bitmapTask.execute();
  }

  @Override
  public void onImageSaved(File file) {
    // The reference is cleared before hiding, so a later onResume() does not reopen the dialog for
    // a finished task.
    bitmapTask = null;
    hideProgress();

    Activity activity = getActivity();
    // The file is delivered only to CCMMainActivity; if there is no activity, another host, or one
    // that is finishing, the result is dropped after the dialog closes.
    if (activity != null && activity instanceof CCMMainActivity && !activity.isFinishing()) {
      ((CCMMainActivity) activity).onImageExported(file);
    }
  }

  public void startKmlExportTask() {
    kmlExportTask = new MarkerExportTask();
    kmlExportTask.setListener(this);
    kmlExportTask.execute();
  }

  @Override
  public void onExportFinished(File file) {
    kmlExportTask = null;
    hideProgress();

    Activity activity = getActivity();
    // KML export results go to DBManagerActivity tagged EXPORT_AS_KML; log export below calls the
    // same method with EXPORT_AS_LOG.
    if (activity != null && activity instanceof DBManagerActivity && !activity.isFinishing()) {
      ((DBManagerActivity) activity).onExportFinished(
        DBManagerActivity.ExportFormat.EXPORT_AS_KML, file);
    }
  }

  public void startLogExportTask() {
    logExportTask = new LogExportTask();
    logExportTask.setListener(this);
    logExportTask.execute();
  }

  @Override
  public void onFileReady(File file) {
    logExportTask = null;
    hideProgress();

    Activity activity = getActivity();
    if (activity != null && activity instanceof DBManagerActivity && !activity.isFinishing()) {
      ((DBManagerActivity) activity).onExportFinished(
        DBManagerActivity.ExportFormat.EXPORT_AS_LOG, file);
    }
  }

  public void startLoadTask(File file) {
    loadTask = new RecordImportTask(file);
    loadTask.setListener(this);
    loadTask.execute();
  }

  @Override
  public void onRecordsImported(Integer count) {
    loadTask = null;
    hideProgress();

    Activity activity = getActivity();
    // The record import count goes to onStrengthMarkersImported, while the batch import below
    // reports to onBtsMarkersImported.
    if (activity != null && activity instanceof DBManagerActivity && !activity.isFinishing()) {
      ((DBManagerActivity) activity).onStrengthMarkersImported(count);
    }
  }

  public void startImportTask(File file) {
    importTask = new BatchImportTask(file);
    importTask.setListener(this);
    importTask.execute();
  }

  @Override
  public void onImportFinished(Integer result) {
    importTask = null;
    hideProgress();

    Activity activity = getActivity();
    if (activity != null && activity instanceof DBManagerActivity && !activity.isFinishing()) {
      ((DBManagerActivity) activity).onBtsMarkersImported(result);
    }
  }

  /**
   * Both helpers check isShowing first, so repeated calls from lifecycle methods and task
   * callbacks do not show or dismiss the dialog twice.
   */
  private void showProgress() {
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  private void hideProgress() {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

}
