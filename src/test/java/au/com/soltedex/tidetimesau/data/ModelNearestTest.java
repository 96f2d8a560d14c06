package au.com.soltedex.tidetimesau.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Model.onLocationChanged: every location sorted nearest first, each with its distance and the
 * bearing from the fix to it (as Location's text gives them); a later fix sorts again.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelNearestTest {

    private static android.location.Location fix(double latitude, double longitude) {
        android.location.Location location = new android.location.Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void assertSortedAndComplete(Model model) {
        // Every location stays in the list, not only the nearest few, in non-decreasing distance.
        assertEquals(5, model.nearestLocations.size());
        for (int i = 1; i < model.nearestLocations.size(); i++)
            assertTrue(model.nearestLocations.get(i - 1).distanceToLastKnownLocation <= model.nearestLocations.get(i).distanceToLastKnownLocation);
    }

    @Test
    public void aFixSortsTheLocationsByDistanceWithTheBearingFromTheFix() throws Exception {
        Model model = new Model();
        // An empty list is passed; five locations are expected afterwards.
        model.load(new ArrayList<String>());

        // 0.1 degree (about 11.1 km) north of Curlew Inlet: it lies due south of the fix.
        model.onLocationChanged(fix(-27.0583 + 0.1, 153.1433));
        Location nearest = model.nearestLocations.get(0);
        assertEquals("Curlew Inlet", nearest.name);
        // Kilometres and degrees have three decimals each; the bearing is near 180 because the
        // location lies due south.
        assertEquals("11.080 km, 180.002°", nearest.getFormattedDistanceAndBearing());
        assertSortedAndComplete(model);

        // West of Wattle Heads, which was last: it lies due east of the fix.
        model.onLocationChanged(fix(-28.8717, 153.5933 - 0.1));
        nearest = model.nearestLocations.get(0);
        assertEquals("Wattle Heads", nearest.name);
        // The bearing between two points on one parallel is not exactly 90 degrees, hence the 0.1
        // tolerance.
        assertEquals(90, nearest.bearingToLastKnownLocation, 0.1);
        // The nearest of the first fix is now last, so the list is sorted again for each fix.
        assertEquals("Curlew Inlet", model.nearestLocations.get(4).name);
        assertSortedAndComplete(model);
    }
}
