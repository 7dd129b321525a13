// Stand-in for osmdroid's Configuration: nothing to configure without tiles, so load does nothing.
package org.osmdroid.b;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
    private static final a_2 instance = new a_2();

    /** getInstance */
    public static a_2 a() {
        return instance;
    }

    /** load */
    public void a(Context context, SharedPreferences preferences) {
    }
}
