/*
 * Reads a CSV file on a background thread, parses each line as hex or decimal through CsvParser
 * and inserts the parsed rows into btsMarkers in batches. It returns how many lines parsed to a
 * record, or null when there is no file or it can't be opened. The result is kept in count so that
 * setListener can replay it to a listener attached after the task finished. deliverCount stores
 * the result and then drops the listener, and onCancelled drops it without delivering anything.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.util.CsvParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class BatchImportTask extends AsyncTask<Void, Void, Integer> {

    private final File file;
    private ImportListener listener;
    /**
     * -1 means no result yet, while null is a real result (no file, or a file that can't be
     * opened), which is why setListener tests for both.
     */
    private Integer count = -1;

    public BatchImportTask(File file) {
        this.file = file;
    }

    public void setListener(ImportListener listener) {
        this.listener = listener;
        // Replays a finished result, including null, to a listener that is attached only after
        // onPostExecute has run.
        if (this.listener != null && (this.count == null || this.count != -1)) {
            this.listener.onImportFinished(this.count);
        }
    }

    @Override
    protected Integer doInBackground(Void... args) {
        return importRecords(args);
    }

    @Override
    protected void onPostExecute(Integer count) {
        deliverCount(count);
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    protected Integer importRecords(Void... nothing) {
        if (file == null) {
            return null;
        }

        FileReader reader = null;
        BufferedReader bReader = null;
        int total = 0;
        ArrayList<ContentValues> records = new ArrayList<>();

        try {
            reader = new FileReader(file);
            bReader = new BufferedReader(reader);

            String line;
            boolean isHex = false;
            try {
                // isHexFormat is given the File itself, not bReader; if it throws, isHex stays
                // false and every line is parsed as decimal.
                isHex = CsvParser.isHexFormat(file);
            }
            catch (IOException ex) {
                // records are read as decimal then
            }

            while ((line = bReader.readLine()) != null) {
                ContentValues record = isHex ? CsvParser.parseHexRecord(line) : CsvParser.parseDecimalRecord(line);
                if (record != null) {
                    records.add(record);
                    // Only lines that parse to a non-null record are counted, so skipped lines
                    // never raise the total.
                    total++;

                    // records are stored in batches of 100
                    if (records.size() >= 100) {
                        CCMApplication.getDatabase().btsMarkers.insertAll(records);
                        records.clear();
                    }
                }
            }

            if (!records.isEmpty()) {
                CCMApplication.getDatabase().btsMarkers.insertAll(records);
            }
        }
        catch (FileNotFoundException ex) {
            // Null rather than 0 lets the listener tell a file that couldn't be opened apart from
            // a file with no valid lines.
            return null;
        }
        catch (IOException ex) {
            // the records read so far are stored and counted
            CCMApplication.getDatabase().btsMarkers.insertAll(records);
        }
        finally {
            try {
                if (bReader != null) bReader.close();
                if (reader != null) reader.close();
            }
            catch (Exception ex) {
            }
        }

        return total;
    }

    protected void deliverCount(Integer count) {
        this.count = count;
        if (listener != null) {
            listener.onImportFinished(count);
        }
        // The listener is notified once; later setListener calls get the stored count instead.
        listener = null; // done
    }

    public interface ImportListener {
        void onImportFinished(Integer count);
    }
}
