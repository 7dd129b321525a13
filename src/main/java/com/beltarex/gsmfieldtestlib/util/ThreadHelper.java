/*
 * Shared threading helpers: a Handler that posts to the main thread, and a one-thread executor
 * whose unbounded queue runs background tasks one at a time, in order.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   public static final ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
}
