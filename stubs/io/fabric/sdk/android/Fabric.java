// Stand-in for Fabric: with(context, kits) logs the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "initialized with " + Arrays.toString(kits));
    }
}
