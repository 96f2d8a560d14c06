// Stand-in for Google Maps' BitmapDescriptorFactory: the map needs Google Play services, which are
// not here. A default marker is just its hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
