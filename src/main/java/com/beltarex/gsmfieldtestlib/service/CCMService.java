/*
 * Runs cell data collection as a started foreground service, and its lifetime drives the shared
 * signal dispatcher and locator. onCreate starts an ObletiaClient only when the preference enables
 * it. It then attaches a SignalNotifier and a CellLocationReporter as listeners, marks the
 * application state on, starts both sources and enters the foreground with the notifier's
 * notification. onDestroy stops the sources first, detaches the listeners and marks the state off.
 * It then removes the notification and shuts down the client if one was created.
 */
package com.beltarex.gsmfieldtestlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.util.EventSink;
import com.obletia.client.ObletiaClient;

/**
 * Service that collects cell data in background
 */
public class CCMService extends Service {

    public static enum ServiceState { ServiceOff, ServiceOn };

    private static final String TAG = "CCMService";

    private SignalNotifier notifier;
    private CellLocationReporter cellReporter;
    private ObletiaClient obletiaClient;

    @Override
    public void onCreate() {
        super.onCreate();
        EventSink.record(TAG, "onCreate()");

        // The client is created only when isMtEnabled() is set; onDestroy tears it down only
        // if it exists.
        if (CCMApplication.getPreferences().isMtEnabled()) {
            obletiaClient = new ObletiaClient(this);
            obletiaClient.connect();
            obletiaClient.startEngine();
        }

        notifier = new SignalNotifier();
        CCMApplication.getSignalDispatcher().addListener(notifier);

        cellReporter = new CellLocationReporter();
        CCMApplication.getSignalDispatcher().addListener(cellReporter);
        CCMApplication.getLocator().addListener(cellReporter);

        CCMApplication.getInstance().setServiceState(ServiceState.ServiceOn);

        // Listeners are attached before the signal dispatcher and locator start, so the first
        // updates already reach them.
        CCMApplication.getSignalDispatcher().start();
        CCMApplication.getLocator().startUpdates();

        // The notifier later re-posts under the same NOTIFICATION_ID, so its updates replace this
        // foreground notification instead of adding a second one.
        startForeground(SignalNotifier.NOTIFICATION_ID, notifier.buildNotification());
    }

    @Override
    public void onDestroy() {
        EventSink.record(TAG, "onDestroy()");

        // The sources are stopped before the listeners are detached, so update production ends
        // before the listeners are removed.
        CCMApplication.getSignalDispatcher().stop();
        CCMApplication.getLocator().stopUpdates();

        CCMApplication.getSignalDispatcher().removeListener(cellReporter);
        CCMApplication.getLocator().removeListener(cellReporter);

        CCMApplication.getInstance().setServiceState(ServiceState.ServiceOff);

        CCMApplication.getSignalDispatcher().removeListener(notifier);
        notifier.cancel();

        if (obletiaClient != null) {
            obletiaClient.stopEngine();
            obletiaClient.disconnect();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind, so the service only runs while it is started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts collection.
        return START_STICKY;
    }
}
