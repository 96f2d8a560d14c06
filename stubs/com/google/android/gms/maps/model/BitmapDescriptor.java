// Stand-in for Google Maps' BitmapDescriptor: the map needs Google Play services, which are not
// here. It only remembers the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }

    /** The hue (0 to 360) given to BitmapDescriptorFactory.defaultMarker (stand-in only). */
    public float getHue() {
        return mHue;
    }
}
