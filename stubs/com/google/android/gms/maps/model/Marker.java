// Stand-in for Google Maps' Marker: the map needs Google Play services, which are not here. Made
// by the stand-in GoogleMap.addMarker from its MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private Object mTag;

    /** Used by the stand-in GoogleMap only. */
    public Marker(MarkerOptions options) {
        mTitle = options.getTitle();
        mIcon = options.getIcon();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** The icon given in the MarkerOptions (stand-in only); its getHue() is the marker's hue. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
