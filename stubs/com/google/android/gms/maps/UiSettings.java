// Stand-in for Google Maps' UiSettings: takes the one toggle the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
