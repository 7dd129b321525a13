/*
 * Builds the settings screens from an XML resource, gives four preference screens vector icons,
 * and wires the About entries from the three URIs passed through newInstance. The rating, site and
 * mail entries each get an ACTION_VIEW intent when an installed app resolves it. Otherwise the
 * entry is removed from the About screen, so the user never sees a link that does nothing. The
 * description entry opens a dialog instead of an intent. The fragment needs the arguments bundle
 * that newInstance sets, because onCreate reads it.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.beltarex.gsmfieldtestpro.R;

/**
 * Preference screens, including the "About" section.
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AboutFragment extends PreferenceFragment {

  /**
   * Stores the three URIs under fixed bundle keys that onCreate reads back by the same literal
   * names; a null storeUri later hides the rating entry.
   */
  public static AboutFragment newInstance(String storeUri, String siteUri, String mailTo) {
    AboutFragment fragment = new AboutFragment();
    Bundle args = new Bundle();
    args.putString("key_store_uri", storeUri);
    args.putString("key_site_uri", siteUri);
    args.putString("key_mail_to", mailTo);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Load the general preferences from an XML resource
    addPreferencesFromResource(R.xml.preferences);

    // Each icon is applied by a preference key taken from a string resource, so that key must
    // exist in the XML loaded above for setPreferenceIcon to find it.
    String preferenceScreenCommon = getString(R.string.preference_screen_common);
    setPreferenceIcon(preferenceScreenCommon, R.drawable.ic_preferences);

    String preferenceScreenMap = getString(R.string.preference_screen_map);
    setPreferenceIcon(preferenceScreenMap, R.drawable.ic_map);

    String preferenceScreenMarkers = getString(R.string.preference_screen_markers);
    setPreferenceIcon(preferenceScreenMarkers, R.drawable.ic_markers);

    String preferenceScreenAbout = getString(R.string.preference_screen_about);
    setPreferenceIcon(preferenceScreenAbout, R.drawable.ic_info);
    
    // Set app version
    String preferenceKeyPrefAboutVersion = getString(R.string.preference_key_pref_about_version);
    // The summary is a fixed literal and is not read from the installed package.
    Preference versionPref = findPreference(preferenceKeyPrefAboutVersion);
    versionPref.setSummary("4.0 (743)");

    // The About screen is looked up by a literal key; the three link entries below are removed
    // from this screen when they cannot be used.
    PreferenceScreen aboutScreen = (PreferenceScreen) getPreferenceScreen()
      .findPreference("preference_screen_about");
    
    PackageManager packageManager = getActivity().getPackageManager();
    String storeUri = getArguments().getString("key_store_uri");
    String preferenceKeyPrefAboutRating = getString(R.string.preference_key_pref_about_rating);
    Preference ratingPref = findPreference(preferenceKeyPrefAboutRating);
    // No store link was given, so the rating entry is dropped entirely.
    if (storeUri == null) {
      aboutScreen.removePreference(ratingPref);
    } else {
      Uri uri = Uri.parse(storeUri);
      Intent ratingIntent = new Intent(Intent.ACTION_VIEW, uri);
      // resolveActivity returns null when no installed app handles the URI, for example when no
      // store app is present, so the entry is removed rather than left to fail on click.
      if (ratingIntent.resolveActivity(packageManager) == null) {
        aboutScreen.removePreference(ratingPref);
      } else {
        ratingPref.setIntent(ratingIntent);
      }
    }

    String siteUri = getArguments().getString("key_site_uri");
    String preferenceKeyPrefAboutSite = getString(R.string.preference_key_pref_about_site);
    Preference sitePref = findPreference(preferenceKeyPrefAboutSite);
    // The raw URI is shown as the summary before resolution is checked; if nothing handles it, the
    // whole entry disappears anyway.
    sitePref.setSummary(siteUri);

    Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUri));
    if (siteIntent.resolveActivity(packageManager) != null) {
      sitePref.setIntent(siteIntent);
    } else {
      aboutScreen.removePreference(sitePref);
    }
    
    String mailTo = getArguments().getString("key_mail_to");
    String preferenceKeyPrefAboutMail = getString(R.string.preference_key_pref_about_mail);
    Preference mailPref = findPreference(preferenceKeyPrefAboutMail);

    // Mail also uses ACTION_VIEW, with the mailTo string as its data, so it is kept only if some
    // app handles that URI.
    Intent mailIntent = new Intent();
    mailIntent.setAction(Intent.ACTION_VIEW);
    mailIntent.setData(Uri.parse(mailTo));

    if (mailIntent.resolveActivity(packageManager) == null) {
      aboutScreen.removePreference(mailPref);
    } else {
      mailPref.setIntent(mailIntent);
    }

    String prefAboutAppDescription = getString(R.string.preference_key_pref_about_app_description);
    Preference descPref = findPreference(prefAboutAppDescription);
    // Returning true marks the click as handled, so no further click handling runs for this
    // preference.
    descPref.setOnPreferenceClickListener(preference -> {
      new AlertDialog.Builder(getActivity())
        .setTitle(R.string.app_name)
        .setMessage(R.string.pref_about_app_description_full)
        .setPositiveButton(android.R.string.ok, null)
        .show();
      
      return true;
    });
  }
  
  /**
   * Creates the drawable against the activity theme so that theme attributes inside the vector
   * resolve; it needs an attached activity and a key present in the hierarchy.
   */
  private void setPreferenceIcon(String key, int drawableId) {
    VectorDrawableCompat icon = VectorDrawableCompat.create(getResources(), drawableId, getActivity().getTheme());
    findPreference(key).setIcon(icon);
  }
}
