/*
 * Checks the Map tab under Robolectric. A last-known fix is saved and location permission is
 * granted before the app starts, so the camera centres on that fix. Markers appear only after a
 * further five-second wait. Each marker is tagged with its Location, titled with its name and
 * coloured by its primary flag. Tapping a marker's info-window text opens that location, and a
 * second tap within a second is ignored. The last part leaves the tab before the markers arrive
 * and passes only if the delayed marker work does not throw.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;
import au.com.soltedex.tidetimesau.data.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Map tab puts the camera on the last known location and, five seconds later, one marker
 * per location; tapping a marker's info window opens the location.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void theMapTabShowsAMarkerPerLocationAndATapOnItsInfoWindowOpensIt() {
        NearestTest.grantLocationPermission();
        Utils.setLastKnownLocation(NearestTest.fix(-28.0, 153.4));
        AppDriver app = AppDriver.start();
        app.wait(2000); // the saved fix is handed on by LocationService
        app.tap(app.mActivity.findViewById(R.id.navigation_map));

        SupportMapFragment mapFragment = (SupportMapFragment) app.fragment("map").getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda store the map. The callback has already run by the
        // next line, since map[0] is read straight away.
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        assertEquals(-28.0, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(153.4, map[0].getCameraPosition().target.longitude, 1e-9);
        // Right after the tab opens there are no markers yet.
        assertEquals(0, map[0].getMarkers().size());

        app.wait(5000);
        List<Marker> markers = map[0].getMarkers();
        // There is one marker for each of the five locations.
        assertEquals(5, markers.size());
        for (Marker marker : markers) {
            Location location = (Location) marker.getTag();
            assertEquals(location.name, marker.getTitle());
            // colorPrimaryLocation #2E7D32 and colorSecondaryLocation #D32F2F
            assertEquals(location.primary ? 123.04f : 0f, marker.getIcon().getHue(), 0.01f);
        }
        // The first marker is Pelican Reach, a primary location.
        assertEquals("Pelican Reach", markers.get(0).getTitle());
        assertTrue(((Location) markers.get(0).getTag()).primary);

        app.tapText(mapFragment.getView(), "Wattle Heads");
        assertTrue(app.fragment("location").isVisible());
        assertEquals("Wattle Heads", Application.getModel().mSelectedLocation.name);

        // A click within a second of the last one is ignored, so the selected location stays
        // Wattle Heads.
        AppDriver.texts(mapFragment.getView(), "Bluegum Bay").get(0).performClick(); // within a second
        app.idle();
        assertEquals("Wattle Heads", Application.getModel().mSelectedLocation.name);

        // Leaving within the five seconds before the markers
        AppDriver left = AppDriver.start();
        left.tap(left.mActivity.findViewById(R.id.navigation_map));
        // The activity is destroyed before the markers are due. Waiting past the five seconds lets
        // the delayed work run against it.
        left.mController.pause().stop().destroy();
        left.wait(5000);
    }
}
