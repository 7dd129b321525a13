/*
 * Opens the preference activity with keep screen on already set and checks the window flag, the
 * four root preferences, the about entries and the marker cache. The about links only work when
 * something resolves them, so install registers viewers for the market and http schemes before the
 * activity starts; no mail handler is registered, and the mail entry is gone. The last part uses
 * the identity of the cached marker Bitmap to tell which preferences clear the cache.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import static com.beltarex.gsmfieldtestlib.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.beltarex.gsmfieldtestlib.util.StrengthMarkers;
import com.beltarex.gsmfieldtestpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The preference screens, the about entries, keep screen on and the marker cache. */
@RunWith(RobolectricTestRunner.class)
public class CCMPreferenceActivityTest {

    /** The phone has an app that views links of this scheme. */
    private static void install(String name, String scheme) throws Exception {
        // A separate package per viewer, so several schemes can be installed side by side.
        ComponentName viewer = new ComponentName("org.example." + name, "org.example." + name + ".View");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit ACTION_VIEW intents need CATEGORY_DEFAULT in the filter to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void preferences() throws Exception {
        install("store", "market");
        install("browser", "http");
        // Set before the activity is built, so its creation already sees keep screen on as true.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.preference_key_pref_keep_screen_on), true).commit();

        CCMPreferenceActivity activity = Robolectric.buildActivity(CCMPreferenceActivity.class).setup().get();
        // Tested by mask, since the window carries other flags too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("CCMPreferenceFragment");
        PreferenceScreen root = fragment.getPreferenceScreen();
        assertEquals(4, root.getPreferenceCount());
        for (int i = 0; i < 4; i++) {
            // Every one of the four root entries has an icon.
            assertNotNull(root.getPreference(i).getIcon());
        }
        assertEquals("4.0 (743)", pref(fragment, R.string.preference_key_pref_about_version).getSummary());

        pref(fragment, R.string.preference_key_pref_about_rating).performClick(root);
        // Rating opens the store's details page for the app's own package.
        assertEquals("market://details?id=com.beltarex.gsmfieldtestpro", shadowOf(activity).getNextStartedActivity().getDataString());
        Preference site = pref(fragment, R.string.preference_key_pref_about_site);
        assertEquals("http://coverage-app.example/en/cell-coverage-map-pro", site.getSummary());
        site.performClick(root);
        // The site entry opens the same address it shows as its summary.
        assertEquals(site.getSummary(), shadowOf(activity).getNextStartedActivity().getDataString());
        // No mail app: the mail entry is gone.
        assertNull(pref(fragment, R.string.preference_key_pref_about_mail));

        pref(fragment, R.string.preference_key_pref_about_app_description).performClick(root);
        AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(description.isShowing());
        // The dialog shows the full description string.
        assertEquals(app().getString(R.string.pref_about_app_description_full), shadowOf(description).getMessage().toString());

        // Only the marker preferences clear the marker cache.
        Bitmap marker = StrengthMarkers.getMarker(0xFFFF0000);
        pref(fragment, R.string.preference_key_pref_hex_format).performClick(root);
        // Same Bitmap instance: changing the hex format keeps the cached marker.
        assertSame(marker, StrengthMarkers.getMarker(0xFFFF0000));
        pref(fragment, R.string.preference_key_pref_markers_blurred).performClick(root);
        // A new instance: the blur preference drops the cache, so the marker is drawn again.
        assertNotSame(marker, StrengthMarkers.getMarker(0xFFFF0000));
    }

    private static Preference pref(PreferenceFragment fragment, int key) {
        // Looks a preference up by the key string behind the resource id; null when the screen
        // removed it.
        return fragment.findPreference(fragment.getString(key));
    }
}
