// Stand-in for Google Maps' LatLng: the map needs Google Play services, which are not here. A plain
// latitude/longitude pair in degrees; android-maps-utils' ClusterItem refers to it by this name.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given, whereas Maps clamps and wraps.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
