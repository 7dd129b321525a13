/*
 * Pulls remote settings into preferences, and must be called from a background thread.
 * syncSettings refuses to run on the main looper and logs that call instead. fetchSettings reads
 * one JSON line from a URL, which the ccm.settings.url system property can override, then saves
 * the mt flag, the latest app version and the sync time. Network and parse failures are dropped
 * without any report.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.CCMApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsSync
{
    private static final String TAG = "SettingsSync";

    public static void syncSettings()
    {
        // On Android, network I/O on the main thread throws, so the call is reported and skipped
        // here.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            Crashlytics.logException(new Exception("Sync with server in the main thread"));
            return;
        }
        fetchSettings(System.getProperty("ccm.settings.url", "https://config-server.example/settings/ccm"));
    }

    private static boolean fetchSettings(String path)
    {
        try
        {
            URL settingsPath = new URL(path);
            HttpURLConnection settingsConn = (HttpURLConnection)settingsPath.openConnection();
            settingsConn.connect();
            try
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        settingsConn.getInputStream()));
                // Only the first line is parsed, so the server must send the JSON object on a
                // single line.
                String json = br.readLine();
                br.close();
                try
                {
                    JSONObject settings = new JSONObject(json);
                    // mtEnabled is read before any write. If it is missing or not a boolean, the
                    // method stops and nothing is saved.
                    boolean mt = settings.getBoolean("mtEnabled");
                    // A missing latestVersion is only logged; the mt flag and the sync time are
                    // still saved.
                    applyLatestVersion(settings);

                    CCMApplication.getPreferences().setMtEnabled(mt);
                    CCMApplication.getPreferences().setLastSyncWithServerTime(System.currentTimeMillis());
                    return true;
                }
                catch(JSONException ignore)
                {}
            }
            finally
            {
                // Disconnect also runs when reading or parsing throws.
                settingsConn.disconnect();
            }
        }
        catch(Exception e)
        {}
        // Reached on any failure, such as a bad URL, I/O errors or missing mtEnabled. The caller
        // ignores the result.
        return false;
    }

    private static void applyLatestVersion(JSONObject json)
    {
        try
        {
            Integer latestVersion = json.getInt("latestVersion");
            CCMApplication.getPreferences().setLatestAppVersion(latestVersion);
        }
        catch(JSONException e)
        {
            Crashlytics.logException(e);
        }
    }
}
