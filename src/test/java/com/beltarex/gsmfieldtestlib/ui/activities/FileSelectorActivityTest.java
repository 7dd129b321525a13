/*
 * Opens the file selector with the exact intent the DB manager sends for a strength-marker CSV
 * import and checks listing, folder navigation, Back handling and the result handed back. setUp
 * builds a small tree in external storage and captures that intent. The tests build the selector
 * from it and inspect title, folder and list through its views and its entries field. assertNoFile
 * closes the loop by delivering a cancelled result to the DB manager and checking that no worker
 * fragment starts.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.util.LabeledValue;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The file selector as the DB manager opens it for a CSV import: browsing, filtering, sorting, Back and the result. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {

    private File root;
    private DBManagerActivity dbManager;
    /**
     * The intent the import button started for a result; each test builds the selector from it so
     * the selector sees the same extras.
     */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        TestHost.grantPermissions();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        new File(root, "Z_dir").mkdirs();
        new File(root, "b_dir").mkdirs();
        // Two folders, CSV files with both cases of extension, a .txt file and one without
        // extension, plus a CSV inside b_dir to browse into.
        for (String name : new String[]{"Beta.csv", "notes.txt", "README", "b_dir/inner.csv"}) {
            new File(root, name).createNewFile();
        }
        try (FileOutputStream out = new FileOutputStream(new File(root, "alpha.CSV"))) {
            // alpha.CSV gets 1536 zero bytes so its size column has a non-zero value to format.
            out.write(new byte[1536]);
        }
        dbManager = Robolectric.buildActivity(DBManagerActivity.class, new Intent(app(), DBManagerActivity.class)).setup().get();
        dbManager.findViewById(R.id.db_manager_import_strength_markers_button).performClick();
        // Under Robolectric the click only records the start; the recorded intent is the selector
        // request.
        request = shadowOf(dbManager).getNextStartedActivityForResult().intent;
    }

    @Test
    public void browsesCsvFilesFoldersFirstAndReturnsTheChosenOne() {
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, request).setup().get();
        assertEquals(dbManager.getString(R.string.dialog_import_title, "CSV"), text(selector, R.id.fs_title));
        assertEquals(root.getAbsolutePath(), text(selector, R.id.fs_folder));
        // Folders come first, then CSV files, each sorted ignoring case (b_dir before Z_dir); the
        // .CSV extension also matches, while notes.txt and README are left out.
        assertEquals(Arrays.asList("b_dir", "Z_dir", "alpha.CSV", "Beta.csv"), names(selector));
        ListView list = selector.findViewById(R.id.fs_list);
        // Row 2 is alpha.CSV: 1536 bytes is 1.5 KB, shown as "2 KB".
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("2 KB", ((TextView) row.findViewById(R.id.fs_file_size)).getText().toString());

        // Position 0 is b_dir, so the click opens the folder instead of returning it.
        list.performItemClick(null, 0, 0);
        assertEquals(new File(root, "b_dir").getAbsolutePath(), text(selector, R.id.fs_folder));
        assertEquals(Arrays.asList("inner.csv"), names(selector));
        // A short Back inside a subfolder climbs to the parent and keeps the selector open.
        back(selector, KeyEvent.ACTION_UP, 0);
        assertEquals(root.getAbsolutePath(), text(selector, R.id.fs_folder));
        assertFalse(selector.isFinishing());

        // Position 3 is Beta.csv; choosing a file finishes the selector with RESULT_OK.
        list.performItemClick(null, 3, 3);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        LabeledValue chosen = shadowOf(selector).getResultIntent().getParcelableExtra(LabeledValue.class.getCanonicalName());
        // The label is the folder path with a trailing slash, the value the bare file name.
        assertEquals(root.getAbsolutePath() + "/", chosen.label);
        assertEquals("Beta.csv", chosen.value);
    }

    @Test
    public void backAtTheTopOrLongBackReturnsNoFileAndNothingIsImported() {
        FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, request).setup().get();
        // A long press of Back on key down finishes at once, even from the start folder.
        back(selector, KeyEvent.ACTION_DOWN, KeyEvent.FLAG_LONG_PRESS);
        assertNoFile(selector);

        selector = Robolectric.buildActivity(FileSelectorActivity.class, request).setup().get();
        // Each short Back climbs one folder until the root "/" and then finishes; the cap of 100
        // ends the loop if the selector never finishes.
        for (int i = 0; i < 100 && !selector.isFinishing(); i++) {
            back(selector, KeyEvent.ACTION_UP, 0);
        }
        assertEquals("/", text(selector, R.id.fs_folder));
        assertNoFile(selector);
    }

    private void assertNoFile(FileSelectorActivity selector) {
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        // A cancelled selection still returns a LabeledValue, with a null value.
        assertNull(((LabeledValue) result.getParcelableExtra(LabeledValue.class.getCanonicalName())).value);
        // Handing that result to the DB manager must start no worker fragment, so nothing is
        // imported.
        shadowOf(dbManager).receiveResult(request, shadowOf(selector).getResultCode(), result);
        assertNull(dbManager.getSupportFragmentManager().findFragmentByTag("WorkerFragment"));
    }

    private static void back(Activity selector, int action, int flags) {
        // changeFlags copies the event with the given flags; dispatchKeyEvent must return true,
        // meaning the selector handled Back itself.
        assertTrue(selector.dispatchKeyEvent(KeyEvent.changeFlags(new KeyEvent(action, KeyEvent.KEYCODE_BACK), flags)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> names(FileSelectorActivity selector) {
        List<String> names = new ArrayList<>();
        // Reads the selector's entries field, the list behind the rows, in display order.
        for (File file : selector.entries) {
            names.add(file.getName());
        }
        return names;
    }
}
