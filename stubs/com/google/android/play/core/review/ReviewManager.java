// Stand-in for Play In-App Review's ReviewManager: the Play Store is not here, so the review flow
// is requested and "launched" at once, successfully, and no review dialog appears. Launches are
// counted so a test can see the flow was launched.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    private static int sLaunchCount;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            sLaunchCount++;
        }
        return new Task<>(null);
    }

    /** How many review flows have been launched in this process (stand-in only). */
    public static synchronized int getLaunchCount() {
        return sLaunchCount;
    }
}
