package com.obletia.position;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.obletia.location.LocationSource.Provider;
import com.obletia.location.SmartLocation;
import com.obletia.position.SmartPositionTypes.Mode;
import com.obletia.position.SmartPositionTypes.State;
import com.obletia.telemetry.model.Stopwatch;

/**
 * Positions from the platform LocationManager: updates from the selected source at the mode's
 * interval while started. Each fix goes to the listener as it is and as a SmartLocation.
 */
public final class SmartPositionManager {

    public static final class Config {
        public Provider source = Provider.GPS;
    }

    public SmartPositionListener listener;
    public State state = State.OFF;
    public Mode mode;
    public final Config config = new Config();
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    /** Seconds the engine has run since usage was last reset. */
    public final Stopwatch usage = new Stopwatch();

    private final LocationManager locationManager;
    private Provider selected;
    private long lastFixTime;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public SmartPositionManager(Context context, String name) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
        this.mode = Mode.fromInt(this.preferences.getInt("SmartPositionMode", Mode.toInt(Mode.PRECISE)));
        this.selected = this.config.source;
    }

    /**
     * Does nothing while already started.
     */
    public void start() {
        if (this.state != State.OFF) {
            return;
        }
        this.usage.start();
        // The service reports start and stop itself, so the listener is not told.
        this.state = State.WAIT_SOURCE;
        applyMode();
    }

    public void stop() {
        if (this.state == State.OFF) {
            return;
        }
        this.locationManager.removeUpdates(this.locationListener);
        this.usage.reset(this.usage.total());
        this.state = State.OFF;
    }

    /**
     * Delivers the source's last known location if it is newer than the last fix.
     */
    public void refresh() {
        if (this.state == State.OFF) {
            return;
        }
        Location location = this.locationManager.getLastKnownLocation(providerName());
        if (location != null && location.getTime() > this.lastFixTime) {
            deliver(location);
        }
    }

    /**
     * Requests updates again from the selected source at the mode's interval, when started.
     */
    public void applyMode() {
        if (this.state == State.OFF) {
            return;
        }
        this.locationManager.removeUpdates(this.locationListener);
        this.locationManager.requestLocationUpdates(providerName(), this.mode.interval, 0, this.locationListener, Looper.getMainLooper());
    }

    public void selectSource(Provider source) {
        this.selected = source;
        applyMode();
    }

    /**
     * Tells the listener when the state changes.
     */
    public void setState(State state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (this.listener != null) {
            this.listener.onStateChanged(state, this.mode);
        }
    }

    public void savePreferences() {
        this.editor.apply();
    }

    private String providerName() {
        return this.selected == Provider.GPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    private void deliver(Location location) {
        this.lastFixTime = location.getTime();
        if (this.listener != null) {
            this.listener.onFix(this.selected, location);
            this.listener.onLocation(new SmartLocation(location, this.selected));
        }
        setState(State.ACTIVE);
    }
}
