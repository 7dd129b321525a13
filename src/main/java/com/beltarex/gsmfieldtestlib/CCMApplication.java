/*
 * Holds the process-wide singletons. On creation it stores itself in a static field, then builds
 * the preferences, database, signal dispatcher and location tracker that the static getters
 * return, so those getters work only after onCreate has run. It also registers a silent
 * notification channel and starts a background settings sync when the last one is more than 23
 * hours old. It keeps the current service state and pushes each change to registered listeners,
 * and builds an analytics tracker lazily.
 */
package com.beltarex.gsmfieldtestlib;

import io.fabric.sdk.android.Fabric;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmfieldtestlib.database.Database;
import com.beltarex.gsmfieldtestlib.location.LocationTracker;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.util.SettingsSync;
import com.beltarex.gsmfieldtestlib.util.ThreadHelper;
import com.beltarex.gsmfieldtestlib.service.CCMService;
import com.beltarex.gsmfieldtestpro.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CCMApplication extends Application {
    private static CCMApplication instance;

    private volatile AppPreferences preferences;
    private Database database;
    private SignalStateDispatcher signalDispatcher;
    private LocationTracker locator;

    /**
     * Starts as ServiceOff until setServiceState is called; a listener registered before then
     * receives this value immediately.
     */
    private CCMService.ServiceState serviceState = CCMService.ServiceState.ServiceOff;
    /**
     * A copy-on-write list lets notifyStateListeners iterate while listeners add or remove
     * themselves inside a callback, without ConcurrentModificationException.
     */
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private Tracker tracker;

    public static CCMApplication getInstance() {
        return instance;
    }

    public static AppPreferences getPreferences() {
        return instance.preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Must come before new AppPreferences(this), because AppPreferences' static key fields
        // call getInstance() while that class loads.
        instance = this;
        preferences = new AppPreferences(this);
        database = new Database(this);
        signalDispatcher = new SignalStateDispatcher();
        locator = new LocationTracker(this);

        createNotificationChannels();

        syncWithServerIfNeeded();
    }

    private void createNotificationChannels() {
        // Notification channels exist only on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getInstance().getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            //Create Common channel
            NotificationChannel mChannel = new NotificationChannel(
                    "common_notifications",
                    getString(R.string.notification_channel_common),
                    NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            // Importance stays at default, but vibration, lights and sound are all switched off,
            // so notifications on this channel are silent.
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void syncWithServerIfNeeded() {
        final long lastSyncTime = getPreferences().getLastSyncWithServerTime();
        // With no stored time the default is 0, so passedTime equals the full current epoch millis
        // and a sync always starts on first launch. The threshold of 23 hours is 82,800,000 ms.
        final long passedTime = System.currentTimeMillis() - lastSyncTime;
        final int hour = 60 * 60 * 1000;

        if (passedTime > 23 * hour) {
            // Runs on the shared background executor so onCreate does not wait for it; this method
            // does not record the sync time itself.
            ThreadHelper.backgroundExecutor.execute(() -> {
                SettingsSync.syncSettings();
            });
        }
    }

    public interface StateListener {
        void onServiceStateChanged(CCMService.ServiceState state);
    }

    public void addStateListener(StateListener listener) {
        // A duplicate registration is ignored. A new listener is called straight away, on the
        // caller's thread, with the current state.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onServiceStateChanged(serviceState);
        }
    }

    public void removeStateListener(StateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public CCMService.ServiceState getServiceState() {
        return serviceState;
    }

    public void setServiceState(CCMService.ServiceState serviceState) {
        this.serviceState = serviceState;
        // Listeners are called synchronously, on the thread that set the state.
        notifyStateListeners();
    }

    void notifyStateListeners() {
        for (StateListener listener : listeners) {
            listener.onServiceStateChanged(serviceState);
        }
    }

    public static Database getDatabase() {
        return instance.database;
    }

    public static SignalStateDispatcher getSignalDispatcher() {
        return instance.signalDispatcher;
    }

    public static LocationTracker getLocator() {
        return instance.locator;
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker; every later call returns
     * the cached one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);  //30 minutes
            tracker = analytics.newTracker("UA-XXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);
        }
        return tracker;
    }
}
