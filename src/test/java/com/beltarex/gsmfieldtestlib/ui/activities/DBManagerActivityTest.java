/*
 * Drives the DB manager screen by clicks on its views and dialog buttons, with every permission
 * granted and external storage mounted. setUp stores two strength markers, one GSM and one LTE,
 * and one BTS marker, then opens the screen and lets it load its counts. Background work runs on
 * real threads, so tests poll with waitFor, which alternates real sleeps with main-looper time
 * until a dialog or count label shows the result. Imports go through a real FileSelectorActivity
 * built from the intent the screen asked for, and its result is handed back by hand.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.database.Database;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.GeoPoint;
import com.beltarex.gsmfieldtestlib.util.CsvParser;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The DB manager screen's jobs: counts, reset, import, export and database sharing, clicked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerActivityTest {

    private static final CellId GSM = new CellId(1234, 77, "25001", 1);
    /**
     * 256005 is 1000 × 256 + 5, the id written "1000-5" in log and CLF lines.
     */
    private static final CellId LTE = new CellId(256005, 300, "25002", 4);

    /**
     * The app's shared database, read directly to check what the screen's jobs did.
     */
    private Database db;
    private ActivityController<DBManagerActivity> controller;
    private DBManagerActivity activity;

    @Before
    public void setUp() {
        // Everything is granted, so only the permission test meets a prompt; it withdraws storage
        // access itself.
        TestHost.grantPermissions();
        // Marks external storage mounted before the screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db = CCMApplication.getDatabase();
        db.strengthMarkers.insert(GSM, new CellData(1_600_000_000_000L, 20, Integer.MAX_VALUE), new GeoPoint(-33.9, -70.6, 10));
        db.strengthMarkers.insert(LTE, new CellData(1_600_000_060_000L, 99, -95), new GeoPoint(55.75, 37.61, 5));
        // One BTS record parsed from a semicolon-separated CLF line; insertAll gets a mutable
        // list.
        db.btsMarkers.insertAll(new ArrayList<>(Arrays.asList(CsvParser.parseDecimalRecord("25001;100;1A;0;55.7;37.6;0;tower"))));
        // The main screen's menu starts the DB manager with a plain intent.
        controller = Robolectric.buildActivity(DBManagerActivity.class, new Intent(app(), DBManagerActivity.class)).setup();
        activity = controller.get();
        // Lets the screen's posted work run, so the count labels are filled when each test starts
        // reading.
        TestHost.runFor(Duration.ofMillis(100));
    }

    @Test
    public void showsCountsAndRefreshesThemOnResume() {
        assertEquals("2", text(R.id.db_manager_strength_markers_count_value));
        assertEquals("1", text(R.id.db_manager_bts_markers_count_value));

        // Inserted behind the screen's back; the label changes only after a pause and resume.
        db.strengthMarkers.insert(GSM, new CellData(1_600_000_120_000L, 10, Integer.MAX_VALUE), new GeoPoint(1, 1, 1));
        controller.pause().resume();
        TestHost.runFor(Duration.ofMillis(100));
        assertEquals("3", text(R.id.db_manager_strength_markers_count_value));
    }

    @Test
    public void resetAsksThenDeletesStrengthMarkersWithTheirCellsOrBtsMarkers() {
        click(R.id.db_manager_reset_strength_markers_button);
        // Cancel deletes nothing.
        clickInDialog("ConfirmationDialogFragment", R.id.dialog_cancel);
        assertEquals(2, db.strengthMarkers.count());

        click(R.id.db_manager_reset_strength_markers_button);
        clickInDialog("ConfirmationDialogFragment", R.id.dialog_ok);
        // The delete runs off the main thread; the label turning 0 marks its end.
        waitFor(() -> "0".equals(text(R.id.db_manager_strength_markers_count_value)));
        assertEquals(0, db.strengthMarkers.count());
        try (SQLiteDatabase file = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Reads the file directly: the CellData rows go together with the markers.
            assertEquals(0, DatabaseUtils.queryNumEntries(file, "CellData"));
        }
        // Resetting strength markers leaves the BTS marker.
        assertEquals(1, db.btsMarkers.count());

        click(R.id.db_manager_reset_bts_markers_button);
        clickInDialog("ConfirmationDialogFragment", R.id.dialog_ok);
        waitFor(() -> "0".equals(text(R.id.db_manager_bts_markers_count_value)));
        assertEquals(0, db.btsMarkers.count());
    }

    @Test
    public void importsStrengthMarkersFromCsvChosenInTheFileSelector() throws Exception {
        // A header and two data lines in a subfolder, so the selector must be walked into logs
        // first.
        File csv = writeFile("logs/drive.csv", "Date,Time,Latitude,Longitude,Accuracy,Cell ID,LAC/TAC,MCC,MNC,Color,RSSI,RSRP,Type\n"
                + "2021-03-04,10:11:12,48.85,2.35,8,4321,55,208,01,#00ff00,-73,-,GSM\n"
                + "2021-03-04,10:11:20,48.86,2.36,8,1000-5,600,208,01,#00ff00,-,-101,LTE\n");

        click(R.id.db_manager_import_strength_markers_button);
        chooseInFileSelector("logs", csv.getName());

        waitFor(() -> dialogMessage("AlertDialogFragment") != null);
        // Two imported: the header line is not counted.
        assertEquals(activity.getString(R.string.dialog_markers_import_finished, 2), dialogMessage("AlertDialogFragment"));
        // 2 from setUp plus 2 from the file.
        assertEquals(4, db.strengthMarkers.count());
        // Gives the screen time to refresh its label after the import.
        TestHost.runFor(Duration.ofMillis(100));
        assertEquals("4", text(R.id.db_manager_strength_markers_count_value));
    }

    @Test
    public void importsBtsMarkersFromClfChosenInTheFileSelector() throws Exception {
        // Header, two good CLF lines and a broken one; only the two good lines count, and the
        // "1000-5" cell field is accepted.
        File clf = writeFile("towers.clf", "header\n25001;200;1B;0;55.1;37.1;0;a\n25001;1000-5;2C;0;55.2;37.2;0;b\nbroken;line\n");

        click(R.id.db_manager_import_bts_markers_button);
        // The file lies at the storage root, so no folder is tapped.
        chooseInFileSelector(null, clf.getName());

        waitFor(() -> dialogMessage("AlertDialogFragment") != null);
        assertEquals(activity.getString(R.string.dialog_markers_import_finished, 2), dialogMessage("AlertDialogFragment"));
        // 1 from setUp plus 2 imported.
        assertEquals(3, db.btsMarkers.count());
        TestHost.runFor(Duration.ofMillis(100));
        assertEquals("3", text(R.id.db_manager_bts_markers_count_value));
    }

    @Test
    public void withoutStorageAccessAnImportAsksFirstAndGoesOnOnlyWhenGranted() {
        // Only storage access is withdrawn for this test.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.db_manager_import_bts_markers_button);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Popping it here leaves the null check below to the file selector only.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt

        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The BTS import asks the selector to list only .clf files.
        assertArrayEquals(new String[]{"clf"}, selector.getStringArrayExtra("FilterByExtension"));
    }

    @Test
    public void exportsKmlAndLogIntoTheExportFolder() throws Exception {
        click(R.id.db_manager_export_strength_markers_button);
        clickInDialog("ExportDialogFragment", R.id.dialog_export_kml);
        File kml = exportedFile();
        // A plain minute stamp, with no (n) suffix.
        assertTrue(kml.getName(), kml.getName().matches("markers_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d\\.kml"));
        String content = new String(Files.readAllBytes(kml.toPath()));
        // Longitude comes first in KML coordinates: -70.6,-33.9 for the GSM marker at latitude
        // -33.9.
        assertTrue(content, content.contains("<coordinates>-70.6,-33.9,0.0</coordinates>"));
        assertTrue(content, content.contains("<coordinates>37.61,55.75,0.0</coordinates>"));
        // The completion dialog is closed before the next export opens its own.
        clickInDialog("ExportCompleteDialogFragment", R.id.dialog_ok);

        click(R.id.db_manager_export_strength_markers_button);
        clickInDialog("ExportDialogFragment", R.id.dialog_export_log);
        File log = exportedFile();
        assertTrue(log.getName(), log.getName().endsWith(".csv"));
        // Three lines for the two markers.
        assertEquals(3, Files.readAllLines(log.toPath()).size());

        // Turned once the exports are done, the screen shows no progress dialog.
        controller.recreate();
        TestHost.runFor(Duration.ofMillis(100));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // A progress dialog may still be listed, but none may be showing.
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void longClickOnStrengthCountSharesACopyOfTheDatabase() throws Exception {
        // The long click must be handled.
        assertTrue(activity.findViewById(R.id.db_manager_strength_markers_count_value).performLongClick());

        File copy = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.export_folder) + "/database.db");
        // The shared copy in the export folder matches the database file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(db.getPath()).toPath()), Files.readAllBytes(copy.toPath()));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream points at the copy named database.db.
        assertEquals("database.db", stream.getLastPathSegment());
    }

    // The selector is started from the intent the DB manager asked for; the user taps the folder (if any),
    // then the file, and the system hands the selector's result back.
    private void chooseInFileSelector(String folder, String fileName) {
        // Consumes the screen's latest start-for-result request, so each call must come right
        // after the import click.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, request).setup().get();
        if (folder != null) {
            tapEntry(selector, folder);
        }
        tapEntry(selector, fileName);
        // Picking a file finishes the selector.
        assertTrue(selector.isFinishing());
        // Delivers the selector's result code and data to the DB manager as the result of that
        // request.
        shadowOf(activity).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    private static void tapEntry(FileSelectorActivity selector, String name) {
        ListView list = selector.findViewById(R.id.fs_list);
        // Uses the index in entries as the list position, and as the id too.
        for (int i = 0; i < selector.entries.size(); i++) {
            if (selector.entries.get(i).getName().equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Lists what the folder shows, so a wrong path is easy to see.
        throw new AssertionError(name + " not listed in " + selector.entries);
    }

    private File exportedFile() {
        waitFor(() -> dialog("ExportCompleteDialogFragment") != null);
        // The completion dialog's details text is the exported file's full path.
        File file = new File(((TextView) dialog("ExportCompleteDialogFragment").getView().findViewById(R.id.dialog_details)).getText().toString());
        // Every export lands directly in the export folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.export_folder)), file.getParentFile());
        assertTrue(file.isFile());
        return file;
    }

    private static File writeFile(String path, String content) throws Exception {
        // Paths are relative to the external storage root; parents are created so nested paths
        // like logs/drive.csv work.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        // Gives the main looper 10 ms so the click's posted work, such as a dialog, appears.
        TestHost.runFor(Duration.ofMillis(10));
    }

    private Fragment dialog(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private String dialogMessage(String tag) {
        Fragment dialog = dialog(tag);
        // Null until the dialog exists, which lets waitFor poll on it.
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.dialog_message)).getText().toString();
    }

    private void clickInDialog(String tag, int buttonId) {
        Fragment dialog = dialog(tag);
        assertNotNull(tag, dialog);
        assertTrue(dialog.getView().findViewById(buttonId).performClick());
        TestHost.runFor(Duration.ofMillis(300)); // the dialogs close 200 ms after a click
    }

    // Background work (AsyncTask, the app's executor) runs on real threads; the main looper runs meanwhile.
    private static void waitFor(BooleanSupplier done) {
        // At most 3000 rounds of a 10 ms sleep plus 10 ms of looper time, so about 30 s of real
        // waiting before the final assert fails.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            try {
                // The sleep gives background threads real time; idleFor alone only advances the
                // main looper's clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestHost.runFor(Duration.ofMillis(10));
        }
        // Reports the failure if the condition never held.
        assertTrue(done.getAsBoolean());
    }
}
