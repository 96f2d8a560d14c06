// Stand-in for Google Maps' MarkerOptions: the map needs Google Play services, which are not here.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String mTitle;
    private BitmapDescriptor mIcon;

    /** The stand-in's map is a list of titles, so a marker's position and visibility aren't kept. */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        return this;
    }

    String getTitle() {
        return mTitle;
    }

    BitmapDescriptor getIcon() {
        return mIcon;
    }
}
