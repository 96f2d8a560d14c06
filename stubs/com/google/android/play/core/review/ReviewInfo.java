// Stand-in for Play In-App Review's ReviewInfo: the Play Store is not here. Only a token passed
// from requestReviewFlow to launchReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
