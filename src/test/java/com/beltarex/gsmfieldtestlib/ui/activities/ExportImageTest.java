/*
 * Drives the main activity through its "Export map image" menu item under Robolectric and checks
 * the result in the external storage directory and in the dialogs shown. Each test grants
 * permissions, starts the activity with startMainActivity, clicks the item, then polls with
 * awaitDialog until the dialog fragment under a given tag has a view, and reads that dialog's text
 * views with text. The first test also covers the runtime storage request and the Share and Open
 * buttons. The second blocks the export folder to reach the error path, and the third exports with
 * a different map source preference.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Menu "Export map image" saves the map snapshot as a PNG in the export folder and reports it. */
@RunWith(RobolectricTestRunner.class)
public class ExportImageTest {

    /**
     * Compared with the first eight bytes read from the saved file, so the test checks the file's
     * content and not only its .png name.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /**
     * Set-up runs the lifecycle through resume; one second of looper time then lets start-up work
     * posted by the activity run before any menu click.
     */
    private static CCMMainActivity startMainActivity() {
        CCMMainActivity activity = Robolectric.buildActivity(CCMMainActivity.class).setup().get();
        TestHost.runFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Waits for the snapshot, the save task and the dialog named by tag. */
    private static View awaitDialog(CCMMainActivity activity, String dialogTag) throws Exception {
        // The save finishes off the main thread, so each round advances the looper 50 ms to
        // deliver posted results and then sleeps 10 ms of real time so background threads can
        // progress; 100 rounds allow at most 5 seconds of looper time.
        for (int i = 0; i < 100; i++) {
            TestHost.runFor(Duration.ofMillis(50));
            Fragment dialog = activity.getFragmentManager().findFragmentByTag(dialogTag);
            // A found fragment without a view has not created its layout yet; waiting for the view
            // lets text() read its fields.
            if (dialog != null && dialog.getView() != null) {
                return dialog.getView();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + dialogTag);
    }

    /**
     * Casts the found view to TextView, so the id must name a text view in the dialog's layout.
     */
    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void exportsMapImageAndOffersOpenAndShare() throws Exception {
        TestHost.grantPermissions();
        // An app that views and receives PNG images is installed.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ImageActivity");
        // The filter accepts view and send of image/png in the default category, so the open and
        // share intents fired later have an installed activity to resolve to.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/png");
        // The activity is registered before a filter is attached to it.
        shadowOf(TestHost.app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(TestHost.app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        CCMMainActivity activity = startMainActivity();
        // Storage was revoked in the system settings since: the app asks for it again.
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With storage denied, the click must ask for the permission instead of saving; request
        // code 1 is asserted here and the same code is fed back below.
        shadowOf(activity).clickMenuItem(R.id.action_export_image);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Both steps are needed: the shadow grant changes what permission checks return, and the
        // direct call delivers the callback that continues the export.
        shadowOf(TestHost.app()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        View dialog = awaitDialog(activity, "ExportCompleteDialogFragment");

        File folder = new File(Environment.getExternalStorageDirectory(), TestHost.app().getString(R.string.export_folder));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name must be markers_, a four-digit group and four two-digit groups joined by dashes
        // and an underscore, then .png; the name is also the assertion message, so a mismatch
        // shows the real name.
        assertTrue(saved[0].getName(), saved[0].getName().matches("markers_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d\\.png"));
        try (InputStream in = new FileInputStream(saved[0])) {
            assertArrayEquals(PNG_SIGNATURE, Arrays.copyOf(in.readAllBytes(), 8));
        }
        assertEquals(TestHost.app().getString(R.string.dialog_file_saved), text(dialog, R.id.dialog_message));
        // The details line must carry the absolute path of the same file.
        assertEquals(saved[0].getAbsolutePath(), text(dialog, R.id.dialog_details));

        dialog.findViewById(R.id.dialog_share).performClick();
        // The started intent carries the actual send intent in its EXTRA_INTENT extra, as a
        // chooser intent does, so the test unwraps it before checking action and stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's file provider, not a file URI, and its last
        // segment is the saved file's name.
        assertEquals("content", uri.getScheme());
        assertEquals("com.beltarex.gsmfieldtestpro.fileprovider", uri.getAuthority());
        assertEquals(saved[0].getName(), uri.getLastPathSegment());
        dialog.findViewById(R.id.dialog_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open must use the same content URI as Share, with the PNG type set.
        assertEquals(uri, open.getData());
        assertEquals("image/png", open.getType());
    }

    @Test
    public void failedSaveShowsErrorDialog() throws Exception {
        TestHost.grantPermissions();
        // A file stands where the export folder would be made.
        File blocker = new File(Environment.getExternalStorageDirectory(), TestHost.app().getString(R.string.export_folder));
        // A plain file at the folder path makes creating the export directory fail; createNewFile
        // returns false if anything already exists there.
        assertTrue(blocker.createNewFile());
        CCMMainActivity activity = startMainActivity();

        shadowOf(activity).clickMenuItem(R.id.action_export_image);
        // The failure is reported through the dialog tagged AlertDialogFragment.
        View dialog = awaitDialog(activity, "AlertDialogFragment");

        assertEquals(TestHost.app().getString(R.string.dialog_error_while_saving), text(dialog, R.id.dialog_message));
        // The worker fragment stays attached after the failure, and no completion dialog is shown.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("WorkerFragment"));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("ExportCompleteDialogFragment"));
    }

    /** The OSM map is captured from its view instead of a map snapshot. */
    @Test
    public void exportsOsmMapImage() throws Exception {
        TestHost.grantPermissions();
        // The preference is committed before the activity starts, so the map built at creation
        // follows it.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putString(TestHost.app().getString(R.string.preference_key_pref_map_source), "1").commit();
        CCMMainActivity activity = startMainActivity();

        shadowOf(activity).clickMenuItem(R.id.action_export_image);
        View dialog = awaitDialog(activity, "ExportCompleteDialogFragment");

        File folder = new File(Environment.getExternalStorageDirectory(), TestHost.app().getString(R.string.export_folder));
        // Only the first listed file is read, so the folder is expected to hold just this export.
        assertEquals(folder.listFiles()[0].getAbsolutePath(), text(dialog, R.id.dialog_details));
    }
}
