/*
 * Runs the main screen: the map, the ad banner, the rate-app and update dialogs and the options
 * menu. onCreate counts launches and may show the rating dialog. onResume may show the update
 * dialog and attaches the map fragment chosen in preferences under a fixed tag. Image export goes
 * from the menu through a storage permission check to exportToMap, which finds the map fragment by
 * that same tag and asks it for a bitmap. The bitmap goes to a headless worker fragment, and
 * onImageExported reports the saved file or the failure in a dialog.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.StoreConfig;
import com.beltarex.gsmfieldtestlib.ui.fragments.GoogleMapFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.OsmMapFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.TaskProgressFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.AlertDialogFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.AppUpdateDialogFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.ExportCompleteDialogFragment;
import com.beltarex.gsmfieldtestlib.ui.fragments.dialogs.RateAppDialogFragment;
import com.beltarex.gsmfieldtestlib.util.AdUnits;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.IntArrays;
import com.beltarex.gsmfieldtestpro.R;

import java.io.File;

/**
 * Application's main activity. It is responsible for:
 * 1. Hosting onscreen map;
 * 2. Managing onscreen ad banners;
 * 3. Showing rate app and app update dialogs;
 * 4. Handling the options menu.
 */
public class CCMMainActivity extends MainActivity {
    /**
     * Callback that receives the captured map image; exportToMap builds one through
     * FragmentBitmapListener.
     */
    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate also runs on recreation, for example after rotation, which is not a launch.
        if (savedInstanceState == null) {
            CCMApplication.getPreferences().incrementLaunchCounter();
        }

        setActionBarTitle(CCMApplication.getInstance().getString(R.string.app_name));
        initAdBanner((ViewGroup) findViewById(R.id.ad_container));

        // The fragment manager restores dialog fragments after recreation, so the tag lookup keeps
        // a second rating dialog from being stacked on top.
        if (RateAppDialogFragment.shouldShow()
                && getSupportFragmentManager().findFragmentByTag("RateAppDialogFragment") == null)
            RateAppDialogFragment.newInstance().show(getSupportFragmentManager(), "RateAppDialogFragment");

        // The flag is only ever added in this class, so turning the preference off takes effect
        // the next time this activity is created.
        applyKeepScreenOn();
    }

    private void applyKeepScreenOn() {
        if (CCMApplication.getPreferences().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // display update dialog
        checkAppUpdateDialog();

        // open map
        Fragment mapFragment = null;
        // The source is read on every resume, so a map source changed in preferences applies when
        // the user returns.
        AppPreferences.MapSource mapSource = CCMApplication.getPreferences().getMapSource();
        String tag = null;
        switch (mapSource) {
            case GOOGLE_MAPS:
                tag = "GoogleMapsFragment";
                // Reusing the fragment already registered under the tag keeps the current map
                // instead of building a new one after recreation.
                mapFragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (mapFragment == null) {
                    mapFragment = new GoogleMapFragment();
                }
                break;
            case OPEN_STREET_MAP:
                tag = "OSMFragment";
                mapFragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (mapFragment == null) {
                    mapFragment = new OsmMapFragment();
                }
                break;
            default:
                break;
        }

        // Replacing only when the fragment is not added avoids reloading the map on every resume;
        // after a source change the other tag finds nothing, so a new fragment is created and
        // swapped in.
        if (!mapFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map_container, mapFragment, tag)
                    .commit();
        }
    }

    private void checkAppUpdateDialog() {
        // Runs only for builds configured for the Google Play store, and not while an update
        // dialog is already shown.
        if ((StoreConfig.store == AdUnits.AppStore.EGooglePlay)
                && (getSupportFragmentManager().findFragmentByTag("AppUpdateDialogFragment") == null)) {
            int latestVersion = CCMApplication.getPreferences().getLatestAppVersion();
            // The dialog is shown when the latest known version differs from the one already
            // suggested and is greater than 743; for example, latest 750 with suggested 745 shows
            // it, while latest 740 does not.
            if ((CCMApplication.getPreferences().getSuggestedAppVersion() != latestVersion)
                    && (743 < latestVersion))
                AppUpdateDialogFragment.newInstance().show(getSupportFragmentManager(), "AppUpdateDialogFragment");
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

        // hide system settings if neither of these intents can be resolved
        Intent wifiIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // The item is hidden only when both intents fail to resolve; the click handler builds its
        // own, different intents.
        if (wifiIntent.resolveActivity(getPackageManager()) == null
                && settingsIntent.resolveActivity(getPackageManager()) == null) {
            menu.findItem(R.id.action_system_preferences).setVisible(false);
        }

		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_app_preferences:
                Analytics.sendEvent("Clicks", "Menu", "Preferences");

                Intent intent = new Intent(this, CCMPreferenceActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_system_preferences:
                Analytics.sendEvent("Clicks", "Menu", "SystemSettings");

                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                // Below Android O the intent is pinned to the phone app's network settings
                // activity, whose class name depends on the platform version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    String className;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        className = "com.android.phone.MobileNetworkSettings";
                    } else {
                        className = "com.android.phone.Settings";
                    }
                    settingsIntent.setComponent(new ComponentName("com.android.phone", className));
                }

                // trying to load different activity if first fails
                if (settingsIntent.resolveActivity(getPackageManager()) == null) {
                    settingsIntent = new Intent(Intent.ACTION_MAIN);
                    settingsIntent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
                }

                // open settings or report the failure to Crashlytics
                if (settingsIntent.resolveActivity(getPackageManager()) != null) {
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Resolving an intent does not guarantee that starting it succeeds, so any
                    // exception is logged instead of ending the app.
                    try {
                        startActivity(settingsIntent);
                    } catch (Exception e) {
                        Crashlytics.logException(new Exception("Error while opening system settings", e));
                    }
                } else {
                    Crashlytics.logException(new RuntimeException(
                            "Cannot resolve activity for intent to open mobile network settings. "
                                    + "Intent action: " + settingsIntent.getAction()
                                    + ". Intent component: " + settingsIntent.getComponent().toString()));
                }
                return true;
            case R.id.action_export_image:
                Analytics.sendEvent("Clicks", "Menu", "ExportImage");
                // Export continues in exportToMap at once when the permission is held, or after
                // onRequestPermissionsResult reports a grant.
                requestStoragePermission();
                return true;
            case R.id.action_db_manager:
                Analytics.sendEvent("Clicks", "Menu", "DBManager");
                Intent dbManagerIntent = new Intent(this, DBManagerActivity.class);
                startActivity(dbManagerIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Ensures permission to write external storage
	 */
	private void requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			exportToMap();
		} else {
			// Request code 1 must match the check in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
					1);
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted result is 0, so the export starts only if every requested permission was
        // granted; any other request code or a denial goes to the superclass.
        if (requestCode == 1 && IntArrays.allZero(grantResults)) {
            exportToMap();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void exportToMap() {
        // The captured bitmap is handed to the worker fragment's startBitmapTask.
        BitmapListener imageListener = FragmentBitmapListener.create(getWorkerFragment());
        AppPreferences.MapSource mapSource = CCMApplication.getPreferences().getMapSource();
        switch (mapSource) {
            case GOOGLE_MAPS:
                // This tag and the OSM one below must match the tags onResume used when attaching
                // the map fragments.
                GoogleMapFragment googleMapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentByTag("GoogleMapsFragment");
                googleMapFragment.takeSnapshot(imageListener);
                break;
            case OPEN_STREET_MAP:
                OsmMapFragment osmMapFragment = (OsmMapFragment) getSupportFragmentManager().findFragmentByTag("OSMFragment");
                osmMapFragment.captureMap(imageListener);
                break;
            default:
                break;
        }
    }

	/**
	 * Returns the worker fragment, adding it first if it does not exist yet
	 */
	private TaskProgressFragment getWorkerFragment() {
		TaskProgressFragment progressFragment = (TaskProgressFragment) getSupportFragmentManager()
				.findFragmentByTag("WorkerFragment");
		if (progressFragment == null) {
			progressFragment = new TaskProgressFragment();
			// commitAllowingStateLoss lets the add go through even after state was saved.
			// executePendingTransactions then registers the fragment at once, so the next lookup
			// by tag finds it instead of adding a duplicate.
			getSupportFragmentManager().beginTransaction()
					.add(progressFragment, "WorkerFragment")
					.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
		}
		return progressFragment;
	}

    /**
	 * Called with the exported image file
	 * @param file the saved file, or null if saving failed
	 */
	public void onImageExported(File file) {
		// Both branches report the outcome to analytics before showing their dialog.
		if (file == null) {
			Analytics.sendEvent("Events", "ImageExportResult", "ExportFailure");
            AlertDialogFragment.newInstance(getString(R.string.dialog_error_while_saving))
					.show(getSupportFragmentManager(), "AlertDialogFragment");
		} else {
			Analytics.sendEvent("Events", "ImageExportResult", "ExportSuccess");
            ExportCompleteDialogFragment.newInstance(ExportCompleteDialogFragment.ExportCompleteType.IMAGE_EXPORT_COMPLETE, getString(R.string.dialog_file_saved), file.getAbsolutePath())
					.show(getSupportFragmentManager(), "ExportCompleteDialogFragment");
		}
	}
}
