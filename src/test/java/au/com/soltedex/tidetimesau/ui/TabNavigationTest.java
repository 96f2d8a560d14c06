/*
 * Walks one AppDriver through the bottom tabs in a single sequence: a region list is opened under
 * List and Help under More, then the tabs are switched back and forth. assertSame checks that the
 * same fragment objects come back rather than new ones, while a lookup for a screen of the tab not
 * shown gives null.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import au.com.soltedex.tidetimesau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each tab keeps the screens opened in it across tab switches; reselecting a tab returns to
 * its root; back pops one screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TabNavigationTest {

    @Test
    public void tabsKeepTheirScreensReselectReturnsToTheRootAndBackPopsOne() {
        AppDriver app = AppDriver.start();
        View list = app.mActivity.findViewById(R.id.navigation_list);
        View more = app.mActivity.findViewById(R.id.navigation_more);
        // The region list opened here (tag "list2") is kept to compare identity after the tab
        // switches.
        app.tapText(app.fragment("list").getView(), "Queensland");
        Fragment regionList = app.fragment("list2");
        app.tap(more);
        assertNull(app.fragment("list2"));
        app.tapText(app.fragment("more").getView(), "Help");
        Fragment help = app.fragment("help");

        app.tap(list);
        assertNull(app.fragment("help"));
        assertSame(regionList, app.fragment("list2"));
        assertTrue(regionList.isVisible());
        app.tap(more);
        assertNull(app.fragment("list2"));
        assertSame(help, app.fragment("help"));
        assertTrue(help.isVisible());

        // Tapping More while it is already selected drops Help and shows its root screen again.
        app.tap(more);
        assertNull(app.fragment("help"));
        assertTrue(app.fragment("more").isVisible());

        app.tap(list);
        app.tapText(regionList.getView(), "Pelican Reach");
        assertTrue(app.fragment("location").isVisible());
        // Each back press is followed by idle so the pop has run before the checks: the first
        // removes the location, the second the region list.
        app.mActivity.onBackPressed();
        app.idle();
        assertNull(app.fragment("location"));
        assertTrue(regionList.isVisible());
        app.mActivity.onBackPressed();
        app.idle();
        assertNull(app.fragment("list2"));
        assertTrue(app.fragment("list").isVisible());
    }
}
