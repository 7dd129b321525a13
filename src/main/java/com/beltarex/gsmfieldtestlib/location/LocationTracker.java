/*
 * Wraps the fused location provider to request high-accuracy fixes about every 5 s, but no more
 * often than every 2.5 s, and passes them to registered listeners. startUpdates first checks
 * location permission, and stopUpdates removes the same callback. lastLocation holds the newest
 * fix, or null after an empty result. It is handed to each listener when it registers and again on
 * every new fix.
 */
package com.beltarex.gsmfieldtestlib.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.beltarex.gsmfieldtestlib.CCMApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationTracker {

    final String tag = LocationTracker.class.getSimpleName();

    /**
     * Copy-on-write lets notifyListeners loop over a snapshot while listeners are added or removed
     * during the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    Location lastLocation;

    public LocationTracker(Context context) {
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null && locationResult.getLocations().size() > 0) {
                    // Only the first location of the result is kept and sent to listeners.
                    lastLocation = locationResult.getLocations().get(0);
                    notifyListeners();
                }
                else {
                    // An empty result clears lastLocation but notifies nobody, so existing
                    // listeners keep their last fix, while a listener registering now receives
                    // null.
                    lastLocation = null;
                }
            }
        };

        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(5000);
        this.locationRequest.setFastestInterval(2500);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void startUpdates() {
        requestUpdates();
    }

    public void stopUpdates() {
        removeUpdates();
    }

    @SuppressWarnings("ResourceType")
    private void requestUpdates() {
        int fineLocationPermissionCheck = ActivityCompat.checkSelfPermission(
                CCMApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionCheck = ActivityCompat.checkSelfPermission(
                CCMApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse permission is enough; with neither, the lack is logged and no
        // updates are requested.
        if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED &&
                coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            Crashlytics.logException(new Throwable("Permissions not granted"));
            return;
        }

        // A null Looper makes the provider deliver callbacks on the calling thread.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void removeUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    public void addListener(Listener listener) {
        // The contains check stops duplicate registration and a duplicate first callback.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // The new listener gets lastLocation at once, which is null before the first fix.
            listener.onLocationChanged(lastLocation);
        }
    }

    public void removeListener(Listener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onLocationChanged(lastLocation);
        }
    }

    public interface Listener {
        void onLocationChanged(Location location);
    }
}
