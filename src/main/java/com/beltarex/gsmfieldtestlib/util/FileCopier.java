/*
 * Copies one file to another with a stream loop, syncs the destination before closing it, and
 * reports success as a boolean instead of throwing.
 */
package com.beltarex.gsmfieldtestlib.util;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {

    public static final String TAG = "FileCopier";

    public static boolean copyFile(File file, File dest) {
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(dest);
            // The buffer is the file length, capped at 32 KiB and at least 1 byte, e.g. 10 bytes
            // for a 10-byte file. With a zero-length buffer, read would return 0 forever and the
            // loop would never end.
            byte[] buffer = new byte[(int) Math.min(32 * 1024, Math.max(1, file.length()))];
            int read;
            try {
                while ((read = inputStream.read(buffer)) >= 0) {
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                try {
                    // Flushes dest to storage before closing; an error here fails the copy.
                    outputStream.getFD().sync();
                } finally {
                    outputStream.close();
                }
            }
            // Reached only when copy, sync and close all succeed; any IOException, including a
            // missing source, returns false and can leave a partial dest.
            result = true;
        } catch (IOException e) {
            result = false;
        } finally {
            try {
                if (inputStream != null)
                inputStream.close();
            } catch (IOException e) {
                // A failure closing the input is logged but does not change the result.
                Crashlytics.logException(e);
            }
        }
        return result;
    }
}
