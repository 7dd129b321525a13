/*
 * Reads and writes the app's settings in the application's default SharedPreferences, with one
 * getter per setting and a setter for the values the app changes itself. Keys are resolved once
 * from string resources when the class loads, through CCMApplication's static instance, so this
 * class must not load before CCMApplication.onCreate sets that instance. Setters use apply(),
 * which updates the in-memory value at once and writes to disk in the background. List-style
 * settings are stored as strings and turned into numbers or enum values on each read.
 */
package com.beltarex.gsmfieldtestlib;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beltarex.gsmfieldtestpro.R;

public class AppPreferences {
    /**
     * Resolved in the static initializer, so if getInstance() returned null here, as before
     * Application.onCreate, class loading would fail with an exception.
     */
    private static final String keepScreenOnKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_keep_screen_on);
    private static final String hexFormatKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_hex_format);
    private static final String mapFollowsLocationKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_map_follows_location);
    private static final String locationAccuracyLimitKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_location_accuracy_limit);
    private static final String mapSourceKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_map_source);
    private static final String markersBlurredKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_markers_blurred);
    private static final String markersColorSchemeKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_markers_color_scheme);
    private static final String mapLegendVisibilityKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_map_legend_visibility);
    private static final String launchCounterKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_launch_counter);
    private static final String ratingSuggestionAllowedKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_rating_suggestion_allowed);
    private static final String ratingSuggestionTimeKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_rating_suggestion_time);
    private static final String mtEnabledKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_mt_enabled);
    private static final String latestAppVersionKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_latest_app_version);
    private static final String suggestedAppVersionKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_suggested_app_version);

    private static final String lastSyncWithServerTimeKey = CCMApplication.getInstance().getString(R.string.preference_key_pref_last_sync_with_server_time);

    private final SharedPreferences preferences;

    /**
     * Uses the default SharedPreferences of the application package, so every instance reads and
     * writes the same store.
     */
    public AppPreferences(Application application) {
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    public boolean isKeepScreenOn() {
        return preferences.getBoolean(keepScreenOnKey, false);
    }

    public boolean isHexFormat() {
        return preferences.getBoolean(hexFormatKey, false);
    }

    /**
     * Возвращает ограничение точности местоположения.
     *
     * @return point accuracy limit
     */
    public int getLocationAccuracyLimit() {
        // The value is stored as a string and parsed on every call. A missing key gives 10, and a
        // stored string that is not a number throws NumberFormatException.
        return Integer.parseInt(preferences.getString(locationAccuracyLimitKey, "10"));
    }

    public boolean isMapFollowsLocation() {
        return preferences.getBoolean(mapFollowsLocationKey, true);
    }

    /**
     * Constant order is never stored; getMapSource maps the stored strings to constants
     * explicitly.
     */
    public enum MapSource {
        GOOGLE_MAPS,
        OPEN_STREET_MAP
    }

    /**
     * Возвращает предпочтительный источник данных карты
     *
     * @return {@link MapSource}
     */
    public MapSource getMapSource() {
        // Only "1" selects OpenStreetMap. The default "0" and any other stored string fall back to
        // Google Maps.
        String value = preferences.getString(mapSourceKey, "0");
        switch (value) {
            case "1":
                return MapSource.OPEN_STREET_MAP;
            default:
                return MapSource.GOOGLE_MAPS;
        }
    }

    public enum ColorScheme {FROM_RED_TO_GREEN, FROM_BLUE_TO_GREEN}

    public ColorScheme getMarkersColorScheme() {
        // Uses the same mapping as getMapSource: "1" gives blue-to-green, and anything else,
        // including a missing key, gives red-to-green.
        String value = preferences.getString(markersColorSchemeKey, "0");
        switch (value) {
            case "1":
                return ColorScheme.FROM_BLUE_TO_GREEN;
            default:
                return ColorScheme.FROM_RED_TO_GREEN;
        }
    }

    public boolean isMapLegendVisible() {
        return preferences.getBoolean(mapLegendVisibilityKey, true);
    }

    public boolean isMarkersBlurred() {
        return preferences.getBoolean(markersBlurredKey, false);
    }

    public int getLaunchCounter() {
        return preferences.getInt(launchCounterKey, 0);
    }

    public void incrementLaunchCounter() {
        // Reads the current value and writes it back plus one, so a stored 4 becomes 5. Because
        // apply() updates memory at once, the next getLaunchCounter() sees 5 even before the write
        // reaches disk.
        int currentCounter = getLaunchCounter();

        preferences
                .edit()
                .putInt(launchCounterKey, currentCounter + 1)
                .apply();
    }

    public boolean isRatingSuggestionAllowed() {
        return preferences.getBoolean(ratingSuggestionAllowedKey, true);
    }

    public void setRatingSuggestionAllowed(boolean value) {
        preferences
                .edit()
                .putBoolean(ratingSuggestionAllowedKey, value)
                .apply();
    }

    public long getRatingSuggestionTime() {
        return preferences.getLong(ratingSuggestionTimeKey, 0);
    }

    public void setRatingSuggestionTime(long value) {
        preferences
                .edit()
                .putLong(ratingSuggestionTimeKey, value)
                .apply();
    }

    public long getLastSyncWithServerTime() {
        // Defaults to 0, so with nothing stored the elapsed time computed in
        // CCMApplication.syncWithServerIfNeeded equals the whole current epoch time and a sync is
        // started.
        return preferences.getLong(lastSyncWithServerTimeKey, 0);
    }

    public void setLastSyncWithServerTime(long value) {
        preferences
                .edit()
                .putLong(lastSyncWithServerTimeKey, value)
                .apply();
    }

    public boolean isMtEnabled() {
        return preferences.getBoolean(mtEnabledKey, true);
    }

    public void setMtEnabled(boolean value) {
        preferences
                .edit()
                .putBoolean(mtEnabledKey, value)
                .apply();
    }

    public int getLatestAppVersion() {
        return preferences.getInt(latestAppVersionKey, 0);
    }

    public void setLatestAppVersion(int value) {
        preferences
                .edit()
                .putInt(latestAppVersionKey, value)
                .apply();
    }

    public int getSuggestedAppVersion() {
        // Defaults to -1 rather than the 0 that getLatestAppVersion uses, so an unset suggested
        // version reads differently from a stored 0.
        return preferences.getInt(suggestedAppVersionKey, -1);
    }

    public void setSuggestedAppVersion(int value) {
        preferences
                .edit()
                .putInt(suggestedAppVersionKey, value)
                .apply();
    }
}
