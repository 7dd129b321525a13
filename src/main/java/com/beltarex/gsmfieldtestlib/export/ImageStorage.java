/*
 * Writes a bitmap as a PNG into a named folder under external storage, naming it after a prefix
 * and the current minute. It returns the File, or null if the storage root can't be written or any
 * step throws; either failure is logged.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

final class ImageStorage {

    static File saveImage(Bitmap bitmap, String nameAffix, String folderName) {
        File file = null;

        File root = Environment.getExternalStorageDirectory();
        if (root.canWrite()) {
            FileOutputStream stream = null;
            try {
                File directory = new File(root.getPath() + "/" + folderName);
                if (!directory.exists()) {
                    // If the folder can't be created, opening the stream below throws, and the
                    // catch then returns null.
                    directory.mkdir();
                }

                String fileName =  nameAffix + "_" + DateFormat.format("yyyy-MM-dd_kk-mm", new Date());
                file = new File(directory, fileName + ".png");
                // Avoids overwriting a save from the same minute: if markers_<stamp>.png exists,
                // markers_<stamp> (2).png is tried next, then (3), and so on.
                for (int i = 2; file.exists(); i++) {
                    file = new File(directory, fileName + " (" + i + ").png");
                }

                stream = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality value 95 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, stream);
                stream.flush();
                stream.close();
            }
            catch (Exception ex) {
                Crashlytics.logException(ex);
                // A null return is how callers learn that the save failed.
                file = null;
            }
            finally {
                // On success the stream is already closed; this second close matters when an
                // exception skipped the close in the try block.
                if (stream != null) {
                    try {
                        stream.flush();
                        stream.close();
                    }
                    catch (IOException ex) {
                    }
                }
            }
        }
        else {
            Crashlytics.logException(new Exception("Root folder is not allowed to write files"));
        }

        return file;
    }
}
