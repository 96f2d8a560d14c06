/*
 * Checks that location fixes reach the Nearest tab. A fix simulated on the shadow LocationManager
 * reaches LocationService, fills the model's nearest list and is saved as the last known location,
 * which the next start hands on before any new fix. Without permission no fix is taken until
 * permission is granted and the activity resumes. After a pause, or if the activity is destroyed
 * before the service starts, new fixes are not saved. fix and grantLocationPermission are also
 * used by MapTest.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A location fix reaches the Nearest tab through LocationService; the fix is kept for the
 * next start. Also the permission branch and the saved fix's round trip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class NearestTest {

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void grantLocationPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void simulate(AppDriver app, Location location) {
        // The shadow manager delivers the fix to its registered listeners. The short wait lets the
        // app handle it.
        shadowOf((LocationManager) app.mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        app.wait(100);
    }

    private static String row(AppDriver app, int position, int id) {
        RecyclerView list = app.fragment("nearest").getView().findViewById(R.id.scroll_view);
        // getChildAt reads a laid-out child, not an adapter position, so the rows asked for must
        // be on screen.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void aFixListsTheLocationsByDistanceATapOpensOneAndTheNextStartReusesIt() {
        grantLocationPermission();
        AppDriver app = AppDriver.start();
        app.tap(app.mActivity.findViewById(R.id.navigation_nearest));
        app.wait(1000); // with the tap's wait, past the 2000 ms before MainActivity starts LocationService
        simulate(app, fix(-27.47, 153.02));

        assertListedByDistance(app);
        // Each subtitle gives the distance in km to three decimals and the bearing in degrees.
        assertEquals("18.870 km, 52.620°", row(app, 0, R.id.item_sub_title));
        assertEquals("26.728 km, 101.490°", row(app, 1, R.id.item_sub_title));
        // The fix was saved as the last known location.
        assertEquals(-27.47, Utils.getLastKnownLocation().getLatitude(), 1e-9);

        app.tapText(app.fragment("nearest").getView(), "Curlew Inlet");
        assertTrue(app.fragment("location").isVisible());
        // Tapping a Nearest row selects that location in the model and opens it.
        assertEquals("Curlew Inlet", Application.getModel().mSelectedLocation.name);

        // The next start hands on the saved fix before any new one arrives.
        AppDriver again = AppDriver.start();
        again.tap(again.mActivity.findViewById(R.id.navigation_nearest));
        again.wait(1000);
        assertListedByDistance(again);
    }

    private static void assertListedByDistance(AppDriver app) {
        String[] names = {"Pelican Reach", "Mangrove Point", "Curlew Inlet", "Bluegum Bay", "Wattle Heads"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], row(app, i, R.id.item_title));
    }

    @Test
    public void withoutPermissionNoFixArrivesUntilGrantedAndResumedAndPauseStopsThem() {
        AppDriver app = AppDriver.start();
        app.wait(2000);
        // Without permission the app asks for it, and the simulated fix that follows is not saved.
        assertNotNull(shadowOf(app.mActivity).getLastRequestedPermission());
        simulate(app, fix(-28.8, 153.5));
        assertNull(Utils.getLastKnownLocation());

        grantLocationPermission();
        // Pausing and resuming after the grant lets fixes arrive, and the fix at −28.8 makes
        // Wattle Heads the nearest.
        app.mController.pause().resume();
        simulate(app, fix(-28.8, 153.5));
        assertEquals("Wattle Heads", Application.getModel().nearestLocations.get(0).name);

        app.mController.pause();
        app.wait(60000); // past the minimum time between updates
        simulate(app, fix(-27.0, 153.1));
        // While paused the new fix at −27.0 is not taken, so the saved latitude stays −28.8.
        assertEquals(-28.8, Utils.getLastKnownLocation().getLatitude(), 1e-9);

        // Left within the two seconds before LocationService starts
        AppDriver left = AppDriver.start();
        left.mController.pause().stop().destroy();
        left.wait(2000);
        simulate(left, fix(-27.0, 153.1));
        // If the app is destroyed before LocationService starts, no later fix is saved.
        assertEquals(-28.8, Utils.getLastKnownLocation().getLatitude(), 1e-9);
    }

    @Test
    public void theLastKnownLocationRoundTripsThroughThePreferences() {
        Location location = fix(-27.5, 153.1);
        location.setTime(1797058800000L);
        location.setAccuracy(25f);
        Utils.setLastKnownLocation(location);
        Utils.setLastKnownLocation(null); // keeps the saved one

        // The provider, latitude, longitude, time and accuracy all come back exactly.
        Location saved = Utils.getLastKnownLocation();
        assertEquals(LocationManager.GPS_PROVIDER, saved.getProvider());
        assertEquals(-27.5, saved.getLatitude(), 0);
        assertEquals(153.1, saved.getLongitude(), 0);
        assertEquals(1797058800000L, saved.getTime());
        assertEquals(25f, saved.getAccuracy(), 0);
    }
}
