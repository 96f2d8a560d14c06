/*
 * Opens the More tab and checks that each row text appears exactly once. Help and Tips open
 * fragments that back removes again, and the Email Us, Rate and Privacy Policy rows each start an
 * intent with the expected action and data.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import au.com.soltedex.tidetimesau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The More tab's rows, the screens they open and the intents they start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough for all eight rows
public class MoreTabTest {

    @Test
    public void moreTabShowsItsRowsOpensTipsAndHelpAndStartsTheIntents() {
        AppDriver app = AppDriver.start();
        app.tap(app.mActivity.findViewById(R.id.navigation_more));
        View more = app.fragment("more").getView();
        // The row text doubles as the assertion message, so a failure names the missing or
        // repeated row.
        for (String row : new String[] {"GENERAL", "Version", "2.24.1 (61)", "Tips", "SUPPORT / FEEDBACK",
                "Help", "Email Us", "Rate", "Privacy Policy"})
            assertEquals(row, 1, AppDriver.texts(more, row).size());

        for (String row : new String[] {"Help", "Tips"}) {
            app.tapText(more, row);
            String tag = row.equals("Help") ? "help" : "tips_on_more_tab";
            assertTrue(app.fragment(tag).isVisible());
            // Back removes the screen entirely, so its tag no longer resolves.
            app.tapBack(app.fragment(tag));
            assertNull(app.fragment(tag));
        }

        app.tapText(more, "Email Us");
        // getNextStartedActivity takes the next recorded intent off the queue, so each check sees
        // only the intent started by the tap just before it.
        Intent email = shadowOf(app.mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@tides-config.example", email.getDataString());
        app.tapText(more, "Rate");
        Intent rate = shadowOf(app.mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=au.com.soltedex.tidetimesau", rate.getDataString());
        app.tapText(more, "Privacy Policy");
        Intent privacy = shadowOf(app.mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://tides-config.example/privacy-policy", privacy.getDataString());
    }
}
