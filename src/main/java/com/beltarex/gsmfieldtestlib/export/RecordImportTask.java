/*
 * Imports cell signal records from a CSV file on a background thread. Each line is parsed by
 * RecordParser with one shared date format, and each parsed record is inserted on its own into
 * strengthMarkers. The task returns how many records were stored, or null when there is no file or
 * it can't be opened. count holds -1 until a result exists, so setListener can replay a finished
 * result, including null, to a listener attached late.
 */
package com.beltarex.gsmfieldtestlib.export;

import android.os.AsyncTask;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.model.CellRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class RecordImportTask extends AsyncTask<Void, Void, Integer> {

    private final File file;
    private RecordImportListener listener;
    private Integer count = -1;

    public RecordImportTask(File file) {
        this.file = file;
    }

    public void setListener(RecordImportListener listener) {
        this.listener = listener;
        if (this.listener != null && (this.count == null || this.count != -1)) {
            this.listener.onRecordsImported(this.count);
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
        try {
            reader = new FileReader(file);
            bReader = new BufferedReader(reader);
            String line;
            // The format is created once and reused for every line of this import.
            SimpleDateFormat format = RecordParser.createDateFormat();
            while ((line = bReader.readLine()) != null) {
                CellRecord record = RecordParser.parseRecord(line, format);
                if (record != null) {
                    // Rows are inserted one at a time, so an IOException partway through leaves
                    // the earlier lines stored and counted.
                    CCMApplication.getDatabase().strengthMarkers.insert(record.getCell(), record.getSignal(), record.getPosition());
                    total++;
                }
            }
        }
        catch (FileNotFoundException ex) {
            // Null separates "could not open" from an import of 0 records.
            return null;
        }
        catch (IOException ex) {
            // the records read so far are counted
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
            listener.onRecordsImported(count);
        }
        // Cleared after one delivery; the stored count stays available to later setListener calls.
        listener = null;
    }

    public interface RecordImportListener {
        void onRecordsImported(Integer count);
    }
}
