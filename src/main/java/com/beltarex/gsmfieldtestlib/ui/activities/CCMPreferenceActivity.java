/*
 * Shows the preferences screen as a fragment that fills the activity's content. The fragment gets
 * store, homepage and feedback links built from the package name, the store configuration and the
 * current locale. The activity listens for shared preference changes from onCreate until
 * onDestroy. It clears the marker cache when a marker display preference changes and reports each
 * change to analytics.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.StoreConfig;
import com.beltarex.gsmfieldtestlib.ui.fragments.AboutFragment;
import com.beltarex.gsmfieldtestlib.util.AdUnits;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.StrengthMarkers;
import com.beltarex.gsmfieldtestpro.R;

import java.util.Locale;

public class CCMPreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so that the window is created with it.
		setTheme(android.R.style.Theme_Holo_Light);
		super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so the links are built only
        // on a fresh start.
        if (savedInstanceState == null) {
			addFooterLinks();
        }
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        applyKeepScreenOn();
    }

	/**
	 * passes store, homepage and feedback links to the preference fragment
	 */
	private void addFooterLinks() {
		String packageName = getPackageName();
		String marketLink = AdUnits.buildStoreUrl(StoreConfig.store, packageName);
		// The homepage path uses the Russian variant only when the current language is "ru"; every
		// other language gets the English one.
		String homepageLink = "http://coverage-app.example/" + (getCurrentLocale().getLanguage().equals("ru") ? "ru" : "en")
				+ "/cell-coverage-map-pro";
		String feedbackLink = "mailto:contact@coverage-app.example"
				+ "?subject=" + getString(R.string.app_name);
		showPreferenceFragment(marketLink, homepageLink, feedbackLink);
	}

	@Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the preference store stops calling this
        // activity once it is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

    @SuppressWarnings("deprecation")
    @Override
	protected void onResume() {
        super.onResume();
		Analytics.sendScreen("Preferences");
    }

    private void applyKeepScreenOn() {
        if (CCMApplication.getPreferences().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

	@SuppressWarnings("UseSparseArrays")
    void showPreferenceFragment(String marketLink, String homepageLink, String feedbackLink) {
        Fragment fragment = getFragmentManager()
                .findFragmentByTag("CCMPreferenceFragment");
        // A fragment already under the tag is reused, so its state survives, and replace still
        // installs it in the content view.
        if (fragment == null) {
            fragment = AboutFragment.newInstance(marketLink, homepageLink, feedbackLink);
        }

        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment, "CCMPreferenceFragment")
                .commit();
    }

	private Locale getCurrentLocale() {
		// From Android N the configuration holds a locale list whose first entry is the primary
		// locale; older versions expose a single locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return getResources().getConfiguration().getLocales().get(0);
		} else {
			return getResources().getConfiguration().locale;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Calls with a null key are ignored, so neither the cache nor analytics sees them.
		if (key != null) {
			// invalidate marker cache if related preferences changed
			if (getString(R.string.preference_key_pref_markers_blurred).equals(key)
					|| getString(R.string.preference_key_pref_markers_color_scheme).equals(key)) {
				// Only these two keys clear the cache; changes to other keys leave it in place.
				StrengthMarkers.clearCache();
			}

			Analytics.sendEvent("Events",
					"PreferenceChanged", key);
		}
	}
}
