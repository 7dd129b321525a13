// Stand-in for Fabric (a.a.a.a.c): with(context, kits) keeps the kits it was given.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    public static final List<Object> KITS = new CopyOnWriteArrayList<>();

    /** with */
    public static void a(Context context, Object... kits) {
        KITS.addAll(Arrays.asList(kits));
        Log.i("Fabric", "initialized with " + Arrays.toString(kits));
    }
}
