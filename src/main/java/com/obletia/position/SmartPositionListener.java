/*
 * Callbacks for positions: a raw fix with its source, the same fix wrapped as a SmartLocation, and
 * changes of state and mode.
 */
package com.obletia.position;

import android.location.Location;

import com.obletia.location.LocationSource;
import com.obletia.location.SmartLocation;
import com.obletia.position.SmartPositionTypes.Mode;
import com.obletia.position.SmartPositionTypes.State;

public interface SmartPositionListener {

    void onLocation(SmartLocation location);

    void onFix(LocationSource.Provider source, Location location);

    void onStateChanged(State state, Mode mode);
}
