package au.com.soltedex.tidetimesau.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Hands the location fixes of the device to MainActivity while it is resumed. Without a location
 * permission it does nothing; MainActivity resumes it again once the permission dialog is gone.
 */
public class LocationService implements LocationListener {

    /**
     * Requested spacing of updates: 60 * 1000 = 60,000 ms and 100 m.
     */
    private static final long MINIMUM_TIME_MS = 60 * 1000;
    private static final float MINIMUM_DISTANCE_M = 100;

    private final MainActivity mActivity;
    private final LocationManager mLocationManager;

    public LocationService(MainActivity activity) {
        mActivity = activity;
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The saved fix is handed on first, so the nearest list is shown before a new fix arrives.
     */
    @SuppressLint("MissingPermission")
    public void resume() {
        // Either fine or coarse permission is enough; with neither, no saved fix is handed on and
        // nothing is requested.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location lastKnownLocation = Utils.getLastKnownLocation();
        if (lastKnownLocation != null) {
            mActivity.onLocationChanged(lastKnownLocation);
        }

        // Registers this one listener on every enabled provider, so pause removes them all in one
        // call.
        for (String provider : mLocationManager.getProviders(true)) {
            mLocationManager.requestLocationUpdates(provider, MINIMUM_TIME_MS, MINIMUM_DISTANCE_M, this);
        }
    }

    /**
     * Must follow every resume, or fixes keep arriving while the activity is paused.
     */
    public void pause() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mActivity.onLocationChanged(location);
    }

    // Abstract before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
