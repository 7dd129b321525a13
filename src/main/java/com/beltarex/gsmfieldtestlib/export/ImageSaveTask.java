/*
 * Saves a bitmap as a PNG in the export folder on a background thread through ImageStorage and
 * passes the resulting File to a listener. The file is stored so that setListener can replay it to
 * a listener attached late. A null result from a failed save is never replayed, because null is
 * also the state before saving. The listener is cleared after one delivery or on cancel.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;

public class ImageSaveTask extends AsyncTask<Void, Void, File> {

    private Listener listener;
    private File savedFile;
    private final Bitmap bitmap;

    public ImageSaveTask(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (this.listener != null && this.savedFile !=  null) {
            this.listener.onImageSaved(savedFile);
        }
    }

    @Override
    protected File doInBackground(Void... args) {
        return saveBitmap(args);
    }

    @Override
    protected void onPostExecute(File file) {
        deliverFile(file);
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    protected File saveBitmap(Void... nothing) {
        return ImageStorage.saveImage(bitmap, "markers",
                CCMApplication.getInstance().getString(R.string.export_folder));
    }

    protected void deliverFile(File file) {
        this.savedFile = file;
        if (listener != null) {
            listener.onImageSaved(file);
        }
        listener = null; // done
    }

    public interface Listener {
        void onImageSaved(File file);
    }
}
