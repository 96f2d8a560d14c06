// Stand-in for Google Maps' UiSettings: the map needs Google Play services, which are not here. It
// only keeps the two settings the app makes.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMyLocationButtonEnabled;
    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbarEnabled;
    }
}
