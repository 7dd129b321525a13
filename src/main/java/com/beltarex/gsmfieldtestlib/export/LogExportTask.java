/*
 * Exports all stored signal markers to a CSV file on a background thread and hands the resulting
 * file, or null on failure, to a callback on the main thread. The result is cached, so a listener
 * attached after the export finished still receives it.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.os.AsyncTask;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellRecord;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;
import java.util.List;

public class LogExportTask extends AsyncTask {
	
	private ExportCallback listener;
	/**
	 * Result of the finished export, kept for listeners that attach late.
	 */
	private File file;
	
	@Override
	protected Object doInBackground(Object... params) {
		return exportMarkers();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		postResult((File)result);
	}
	
	public void setListener(ExportCallback listener) {
		this.listener = listener;
		// A late listener is notified at once, but only when the export produced a file.
		if (this.listener != null && file != null) {
			this.listener.onFileReady(file);
		}
	}
	
	@Override
	protected void onCancelled() {
		// After cancellation no callback is made, because the listener is dropped.
		this.listener = null;
	}

	protected File exportMarkers(Void... params) {
		// bounds span the whole coordinate range, negative values included
		List<CellRecord> markers = CCMApplication.getDatabase().strengthMarkers.getInBounds(-Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE);
		return CsvExporter.writeCsv(markers, "markers", CCMApplication.getInstance().getString(R.string.export_folder));
	}
	
	protected void postResult(File file) {
		this.file = file;
		if (listener != null) {
			listener.onFileReady(file);
		}
		// The listener is released after delivery, so it is not held once the task is done.
		listener = null;
	}
	
	public interface ExportCallback {
		void onFileReady(File result);
	}
}
