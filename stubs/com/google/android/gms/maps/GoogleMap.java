// Stand-in for Google Maps' GoogleMap: the map needs Google Play services, which are not here. It
// draws nothing; it keeps the markers added, the info-window click listener and the camera
// position. Its SupportMapFragment shows one tappable row per marker.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    private final SupportMapFragment mFragment;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private CameraPosition mCameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mFragment.addRow(marker);
        return marker;
    }

    /** The markers added so far, oldest first (stand-in only). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** Moves the camera at once: getCameraPosition returns the new position straight away. */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** There is no device position to show here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Called when the marker's row is tapped, as if its info window had been. */
    void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
