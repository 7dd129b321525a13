/*
 * Drives the main activity through Robolectric: the screen after launch, a map source change from
 * the preferences, the system settings menu item, and the analytics and crash report hooks.
 * Radio.launch brings up the activity in most tests; settingsApp makes a settings action
 * resolvable, and text() checks each label is visible before reading it. Tracker.HITS and
 * Crashlytics.LOGGED are static lists, so the analytics test clears them before it launches.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.ToggleButton;

import com.beltarex.gsmfieldtestlib.Radio;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.service.CCMService;
import com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.OsmMapFragment;
import com.beltarex.gsmfieldtestpro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CCMMainActivityTest {

    /** The launcher's main screen: title, toggle on after layout, map of the chosen source, bottom bar, legend. */
    @Test
    public void launchShowsTheMainScreen() {
        ActivityController<CCMMainActivity> controller = Radio.launch();
        CCMMainActivity main = controller.get();

        assertEquals("Cell Signal Map", text(main, R.id.action_bar_title));
        assertTrue(((ToggleButton) main.findViewById(R.id.action_bar_service_toggle_button)).isChecked());
        assertEquals("ON", text(main, R.id.action_bar_service_toggle_button));
        // Launching already asks for CCMService to start, matching the checked toggle.
        assertEquals(CCMService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(mapShown(main) instanceof GoogleMapFragment);
        assertEquals("Recording is stopped", text(main, R.id.bottom_bar_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.legend_fragment).getVisibility());
        assertEquals("Max", text(main, R.id.max_value));
        assertEquals("-113 dBm", text(main, R.id.min_value));

        // Back from the preferences with OpenStreetMap chosen.
        controller.pause().stop();
        // commit writes the value synchronously, so it is in place before the activity restarts.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(R.string.preference_key_pref_map_source), "1").commit();
        // Only restart, start and resume run, as when returning from the preferences screen;
        // onCreate does not run again.
        controller.restart().start().resume();
        // Lets work posted to the main looper during resume run before the map is checked.
        TestHost.runFor(Duration.ofMillis(100));
        assertTrue(mapShown(main) instanceof OsmMapFragment);
        // The Google map fragment is removed, not just hidden.
        assertNull(main.getFragmentManager().findFragmentByTag("GoogleMapsFragment"));
    }

    /** The menu opens the mobile-network settings, and hides the item when no settings screen resolves. */
    @Test
    public void systemSettingsMenu() {
        CCMMainActivity main = Radio.launch().get();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // With nothing registered for the settings actions the item is hidden.
        assertFalse(menu.findItem(R.id.action_system_preferences).isVisible());

        // Both actions resolve; the item must open the data roaming screen, not the Wi-Fi one.
        settingsApp(Settings.ACTION_WIFI_SETTINGS);
        settingsApp(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // The menu is rebuilt only after invalidation, so the toolbar's menu is looked up again.
        main.invalidateOptionsMenu();
        TestHost.runFor(Duration.ofMillis(100));
        menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_system_preferences).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.action_system_preferences, 0));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, opened.getAction());
        // assertEquals on the flags means NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
    }

    /** The app's analytics events and screens, and its crash reports, reach the libraries. */
    @Test
    public void analyticsAndCrashReports() throws Exception {
        Tracker.HITS.clear();
        Crashlytics.LOGGED.clear();
        Radio.launch();
        // A screen view named MapGoogle and a Clicks event for the toggle being turned on must
        // both be logged by the launch.
        assertTrue(Tracker.HITS.stream().anyMatch(hit -> "screenview".equals(hit.get("t")) && "MapGoogle".equals(hit.get("cd"))));
        assertTrue(Tracker.HITS.stream().anyMatch(hit -> "Clicks".equals(hit.get("ec"))
                && "ServiceToggleButton".equals(hit.get("ea")) && "ServiceOn".equals(hit.get("el"))));

        // The user takes the location permission back before the system creates the service.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Radio.startService();
        assertTrue(Crashlytics.LOGGED.stream().anyMatch(report -> "Permissions not granted".equals(report.getMessage())));
    }

    /** The system's Settings app answers the action. */
    static void settingsApp(String action) {
        // The action string doubles as the class name, so each action gets its own component.
        ComponentName settings = new ComponentName("com.android.settings", action);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents only match filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    private static Object mapShown(CCMMainActivity main) {
        // Returns whatever fragment holds the map container, Google or OSM.
        return main.getFragmentManager().findFragmentById(R.id.map_container);
    }

    private static String text(CCMMainActivity main, int id) {
        TextView view = main.findViewById(id);
        // Each label read also asserts it is visible.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
