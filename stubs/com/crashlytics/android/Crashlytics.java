// Stand-in for Crashlytics: logged exceptions are kept in LOGGED and written to the log.
package com.crashlytics.android;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics {
    public static final List<Throwable> LOGGED = new CopyOnWriteArrayList<>();

    public static void logException(Throwable throwable) {
        LOGGED.add(throwable);
        Log.w("Crashlytics", "logException", throwable);
    }
}
