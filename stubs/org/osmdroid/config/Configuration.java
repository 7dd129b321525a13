// Stand-in for osmdroid's Configuration: nothing to configure without tiles, so load does nothing.
package org.osmdroid.config;

import android.content.Context;
import android.content.SharedPreferences;

public class Configuration {
    private static final Configuration instance = new Configuration();

    public static Configuration getInstance() {
        return instance;
    }

    public void load(Context context, SharedPreferences preferences) {
    }
}
