// Stand-in for Google Maps' UiSettings: the map needs Google Play services, which are not here.
// There are no map controls to show, so the settings the app makes change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
