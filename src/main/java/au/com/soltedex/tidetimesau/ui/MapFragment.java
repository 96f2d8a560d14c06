/*
 * Hosts a Google Map in a child SupportMapFragment and, once the host calls initialiseMap, fills
 * it with one coloured marker for each tide location held by the application model. onViewCreated
 * requests the map asynchronously, and onMapReady stores it and applies the location and toolbar
 * settings. initialiseMap runs at most once after the map exists: it centres the camera on the
 * last known device location, then posts a delayed task that adds the markers and an info-window
 * click handler. Taps on an info window are debounced and passed to the host activity, which must
 * implement OnFragmentInteractionListener or attaching fails.
 */
package au.com.soltedex.tidetimesau.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Region;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    //-----------------------------------------------------------------------------------------------
    // Member variables

    private OnFragmentInteractionListener mListener;

    /**
     * Null until onMapReady runs, so initialiseMap does nothing if it is called before the map has
     * loaded.
     */
    private GoogleMap mMap;
    /**
     * One-shot guard that stops a second initialiseMap call from re-centring the camera and adding
     * every marker again.
     */
    private boolean mMapIsInitialised = false;
    private ClusterManager<TideClusterItem> mClusterManager;

    /**
     * Reference time for the info-window debounce. Because it starts at construction time, taps in
     * the first second after the fragment is created are also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private static final long CLICK_TIME_INTERVAL = 1000;

    //-----------------------------------------------------------------------------------------------
    // Fragment

    public static MapFragment newInstance() {

        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The fragment_map layout must hold a SupportMapFragment with id map, or this cast or the
        // next call fails.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    //-----------------------------------------------------------------------------------------------
    // OnMapReadyCallback

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Settings are applied again in initialiseMap, so a location permission granted between
        // the two calls still turns on the my-location layer.
        setMapPreferences();
    }

    private void setMapPreferences() {

        // Either fine or coarse permission is enough to show the device location on the map.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // A failure here is swallowed so that the UI settings below are still applied.
            try {
                mMap.setMyLocationEnabled(true);
            }
            catch (Exception e) {
                // SecurityException?
            }
        }

        // The my-location button is enabled even without permission. The toolbar is turned off so
        // tapping a marker shows no directions or open-in-maps buttons.
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
    }

    public void initialiseMap() {

        // If mMap is still null the flag stays false, so a later call after onMapReady can still
        // do the work.
        if (!mMapIsInitialised && (mMap != null)) {

            // Set before the camera and marker work so that re-entrant or repeated calls are
            // blocked at once.
            mMapIsInitialised = true;

            setMapPreferences();

            // With no known location the camera keeps its default position, and only the markers
            // are added.
            Location lastKnownLocation = Application.getModel().mLastKnownLocation;
            if (lastKnownLocation != null) {

                // Zoom 7 frames a wide coastal area around the device rather than a single street.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()))
                        .zoom(7)                    // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // Markers are added after a short delay
            final Handler handler = new Handler();
            // Markers appear 5000 ms after initialisation, unless the fragment has been detached
            // by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isAdded())
                        addLocationsToMap();
                }
            }, 5000);
        }
    }

    private void addLocationsToMap() {

        // colorToHSV fills {hue, saturation, value}, and only the hue (index 0, 0 to 360) is used
        // because defaultMarker tints the standard pin by hue alone. For example, pure green
        // 0xFF00FF00 gives hue 120.
        float[] primaryHSV = new float[3];
        Color.colorToHSV(getContext().getResources().getColor(R.color.colorPrimaryLocation), primaryHSV);

        float[] secondaryHSV = new float[3];
        Color.colorToHSV(getContext().getResources().getColor(R.color.colorSecondaryLocation), secondaryHSV);

        for (Region region : Application.getModel().regions) {
            for (au.com.soltedex.tidetimesau.data.Location location : region.locations) {

                LatLng locationLatLng = new LatLng(location.latitude, location.longitude);

                // Primary locations get the primary colour's hue and all others the secondary hue.
                float hueHSV;
                if (location.primary) {
                    hueHSV = primaryHSV[0];
                } else {
                    hueHSV = secondaryHSV[0];
                }

                // Each location in each region gets one marker, titled with its name so the info
                // window shows it.
                Marker locationMarker = mMap.addMarker(
                        new MarkerOptions()
                                .position(locationLatLng)
                                .title(location.name)
                                .icon(BitmapDescriptorFactory.defaultMarker(hueHSV))
                                .visible(true)
                );
                // The tag carries the Location object so the info-window handler can recover it
                // from the tapped marker.
                locationMarker.setTag(location);
            }
        }

        // Registered only after every marker exists, replacing any earlier info-window listener on
        // the map.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {

                long currentTime = System.currentTimeMillis();

                // Taps less than CLICK_TIME_INTERVAL after the last accepted one are dropped. For
                // example, with the last accepted tap at 10000 ms, a tap at 10500 is ignored and
                // one at 11200 is accepted. Ignored taps do not move the reference time.
                if ((currentTime - mLastClickTime) < CLICK_TIME_INTERVAL) {
                    return;
                }
                mLastClickTime = currentTime;

                // The tag was set in the marker loop above, so every marker on this map carries a
                // data Location.
                au.com.soltedex.tidetimesau.data.Location location = (au.com.soltedex.tidetimesau.data.Location)marker.getTag();
                mListener.onLocationClicked(location);
            }
        });
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host activity is the only listener source, so locations tapped on the map always go
        // to that activity.
        if (context instanceof OnFragmentInteractionListener) {

            mListener = (OnFragmentInteractionListener) context;
        }
        else {

            // Failing fast here surfaces a host that cannot receive location taps as soon as the
            // fragment attaches.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Dropped so the fragment holds no reference to the activity after it detaches.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onLocationClicked(au.com.soltedex.tidetimesau.data.Location location);
    }
}
