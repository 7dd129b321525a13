/*
 * Checks that the settings sync run at application start stores what a local settings server
 * returns, and that the stored latest version drives the update dialog on the main screen. The
 * class hooks write a JSON reply to a temporary file, serve it, and put the server's address in
 * the ccm.settings.url system property; afterwards they undo all three. Each test first waits on
 * the app's background executor so that the start sync has finished. It then starts
 * CCMMainActivity, pausing and resuming it whenever the dialog check should run again.
 */
package com.beltarex.gsmfieldtestlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestpro.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import settingsserver.SettingsServer;

/** The start sync reads the settings server, and its latest version feeds the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
    private static Path reply;
    private static SettingsServer server;

    /** Runs before Robolectric creates the application, so the app's start sync asks the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        reply = Files.createTempFile("settings", ".json");
        Files.writeString(reply, "{\"mtEnabled\":false,\"latestVersion\":800}\n");
        server = SettingsServer.start(reply, 0, "/settings/ccm");
        System.setProperty("ccm.settings.url", server.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("ccm.settings.url");
        server.stop();
        Files.delete(reply);
    }

    /** The app's executor runs its tasks in order, so an empty task returns after the ones before it. */
    private static void awaitExecutor() throws Exception {
        // The 120-second limit makes a stuck task fail the test with a TimeoutException instead of
        // hanging it.
        ThreadHelper.backgroundExecutor.submit(() -> {}).get(120, TimeUnit.SECONDS);
    }

    @Test
    public void startSyncFeedsUpdateDialog() throws Exception {
        awaitExecutor();
        AppPreferences preferences = CCMApplication.getPreferences();
        assertFalse(preferences.isMtEnabled());
        assertEquals(800, preferences.getLatestAppVersion());
        long syncAge = System.currentTimeMillis() - preferences.getLastSyncWithServerTime();
        // The sync time must have been stamped within the last minute.
        assertTrue(syncAge >= 0 && syncAge < 60_000);

        TestHost.grantPermissions();
        ActivityController<CCMMainActivity> main = Robolectric.buildActivity(CCMMainActivity.class).setup();
        TestHost.runFor(Duration.ofSeconds(1));
        // Latest version 800 is newer than the app, so the dialog is shown; OK opens the store
        // page and records 800 as suggested.
        updateDialog(main).getView().findViewById(R.id.dialog_ok).performClick();
        TestHost.runFor(Duration.ofSeconds(1));
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.beltarex.gsmfieldtestpro", store.getDataString());
        assertEquals(800, preferences.getSuggestedAppVersion());
        main.pause().resume();
        TestHost.runFor(Duration.ofSeconds(1));
        // With 800 already suggested, resuming again shows no dialog.
        assertNull(updateDialog(main));

        // A reply without mtEnabled stores nothing, not even the sync time.
        long syncTime = preferences.getLastSyncWithServerTime();
        Files.writeString(reply, "{\"latestVersion\":900}\n");
        // Runs one more sync on the same executor, so awaitExecutor returns only after it.
        ThreadHelper.backgroundExecutor.execute(SettingsSync::syncSettings);
        awaitExecutor();
        assertFalse(preferences.isMtEnabled());
        assertEquals(800, preferences.getLatestAppVersion());
        assertEquals(syncTime, preferences.getLastSyncWithServerTime());
    }

    /** The update dialog shows for a newer version than 743 not yet suggested; No and cancel remember it. */
    @Test
    public void updateDialogRules() throws Exception {
        awaitExecutor();
        AppPreferences preferences = CCMApplication.getPreferences();
        preferences.setLatestAppVersion(743);
        TestHost.grantPermissions();
        ActivityController<CCMMainActivity> main = Robolectric.buildActivity(CCMMainActivity.class).setup();
        TestHost.runFor(Duration.ofSeconds(1));
        // 743 is not newer, so no dialog is shown.
        assertNull(updateDialog(main));

        preferences.setLatestAppVersion(800);
        main.pause().resume();
        TestHost.runFor(Duration.ofSeconds(1));
        // No closes the dialog without starting anything, yet it still records 800.
        updateDialog(main).getView().findViewById(R.id.dialog_no).performClick();
        TestHost.runFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(800, preferences.getSuggestedAppVersion());

        preferences.setLatestAppVersion(801);
        main.pause().resume();
        TestHost.runFor(Duration.ofSeconds(1));
        assertNotNull(updateDialog(main));
        // A version above the suggested one brings the dialog back; cancelling records it just as
        // No does.
        ShadowDialog.getLatestDialog().cancel();
        TestHost.runFor(Duration.ofSeconds(1));
        assertEquals(801, preferences.getSuggestedAppVersion());
        main.pause().resume();
        TestHost.runFor(Duration.ofSeconds(1));
        assertNull(updateDialog(main));

        // On a device without the store app, OK still closes the dialog and remembers the version.
        shadowOf(CCMApplication.getInstance()).checkActivities(true);
        preferences.setLatestAppVersion(802);
        main.pause().resume();
        TestHost.runFor(Duration.ofSeconds(1));
        updateDialog(main).getView().findViewById(R.id.dialog_ok).performClick();
        TestHost.runFor(Duration.ofSeconds(1));
        assertEquals(802, preferences.getSuggestedAppVersion());
        assertNull(updateDialog(main));
    }

    private static android.app.Fragment updateDialog(ActivityController<CCMMainActivity> main) {
        // findFragmentByTag returns null whenever no update dialog is attached.
        return main.get().getFragmentManager().findFragmentByTag("AppUpdateDialogFragment");
    }
}
