/*
 * Exports the stored strength markers to a KML file in the export folder on a background thread,
 * then passes the File to a listener. getInBounds is given the widest possible bounds,
 * ±Double.MAX_VALUE for both ranges. As in ImageSaveTask, the file is stored so that a late
 * setListener receives it, and a null result is never replayed. The listener is cleared after one
 * delivery or on cancel.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.os.AsyncTask;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;

public class MarkerExportTask extends AsyncTask<Void, Void, File> {

    private ExportListener listener;
    private File exportedFile;

    @Override
    protected File doInBackground(Void... params) {
        return exportMarkers(params);
    }

    @Override
    protected void onPostExecute(File file) {
        deliverFile(file);
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
        if(this.listener != null && this.exportedFile != null) {
            this.listener.onExportFinished(this.exportedFile);
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    protected File exportMarkers(Void... nothing) {
        return KmlExporter.writeKml(CCMApplication.getDatabase().strengthMarkers.getInBounds(-Double.MAX_VALUE,
                Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE), "markers",
                CCMApplication.getInstance().getString(R.string.export_folder));
    }

    protected void deliverFile(File file) {
        this.exportedFile = file;
        if (listener != null) {
            listener.onExportFinished(file);
        }
        listener = null; // done
    }

    public interface ExportListener {
        void onExportFinished(File file);
    }
}
