// Stand-in for Fabric (a.a.a.a.c): with(context, kits) logs the kits it was given.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class c {
    /** with */
    public static void a(Context context, Object... kits) {
        Log.i("Fabric", "initialized with " + Arrays.toString(kits));
    }
}
