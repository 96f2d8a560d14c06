/*
 * Sets the install time eight days back through the shadow package manager. The test then opens
 * and leaves the same location six times, recording after each open how many review flows have
 * launched since the start.
 */
package au.com.soltedex.tidetimesau.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import au.com.soltedex.tidetimesau.Application;

import com.google.android.play.core.review.ReviewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every fifth location opened, once installed over seven days, launches the review flow. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    /**
     * The length of one day in milliseconds.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Sets the app's install time that many days back from now, as Utils reads the time. */
    static void installedDaysAgo(double days) {
        PackageInfo info = shadowOf(Application.getContext().getPackageManager())
                .getInternalMutablePackageInfo(Application.getContext().getPackageName());
        // The install time is set back from the current time. The cast drops any fraction of a
        // millisecond: 8 days gives 8 × 86,400,000 = 691,200,000 ms.
        info.firstInstallTime = Calendar.getInstance().getTimeInMillis() - (long) (days * DAY);
    }

    @Test
    public void everyFifthLocationOpenedLaunchesTheReviewFlow() {
        installedDaysAgo(8);
        AppDriver app = AppDriver.start();
        app.tapText(app.fragment("list").getView(), "Queensland");
        // The count is read before any opens, because the counter may not start at zero.
        int start = ReviewManager.getLaunchCount();
        List<Integer> launches = new ArrayList<>();
        for (int open = 1; open <= 6; open++) {
            app.tapText(app.fragment("list2").getView(), "Pelican Reach");
            launches.add(ReviewManager.getLaunchCount() - start);
            app.mActivity.onBackPressed();
            app.idle();
        }
        // The counts are cumulative: the first open launches the flow, opens two to five add none,
        // and the sixth adds the second launch.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 2), launches);
    }
}
