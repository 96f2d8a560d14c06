/*
 * Drives two starts in one test: the first checks what a fresh start shows, then the test writes
 * the last-selection preferences itself and starts again to see them reopened. The second half
 * depends on those writes being stored before the second AppDriver.start, and on
 * Application.getModel describing the newest start.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import au.com.soltedex.tidetimesau.Application;
import au.com.soltedex.tidetimesau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The app starts from SplashActivity into MainActivity on the List tab, and opens the last
 * selected location again on a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheRegionsAndReopensTheLastSelectedLocation() {
        AppDriver app = AppDriver.start();

        // The loaded model is expected to hold exactly two regions; the list below must show both
        // by name.
        assertEquals(2, Application.getModel().regions.size());
        BottomNavigationView navigation = app.mActivity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_list, navigation.getSelectedItemId());
        ListFragment list = (ListFragment) app.fragment("list");
        assertTrue(list.isVisible());
        assertFalse(AppDriver.texts(list.getView(), "Queensland").isEmpty());
        assertFalse(AppDriver.texts(list.getView(), "New South Wales").isEmpty());
        // A fresh start opens no location, so the lookup by the "location" tag gives null.
        assertEquals(null, app.fragment("location"));

        // commit returns only after the write, so both ids are stored before the second start
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit()
                .putString("LAST_SELECTED_REGION_ID", "RN20")
                .putString("LAST_SELECTED_LOCATION_ID", "TN2001")
                .commit();

        AppDriver again = AppDriver.start();

        // The region's list screen (tag "list2") is present alongside the reopened location.
        assertNotNull(again.fragment("list2"));
        TideLocationFragment location = (TideLocationFragment) again.fragment("location");
        assertTrue(location.isVisible());
        // The saved ids RN20 and TN2001 must resolve to these names in the model.
        assertEquals("Wattle Heads", Application.getModel().mSelectedLocation.name);
        assertEquals("New South Wales", Application.getModel().mSelectedRegion.name);
    }
}
