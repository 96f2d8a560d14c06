// Stand-in for Google Maps' OnMapReadyCallback: the map needs Google Play services, which are not
// here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
