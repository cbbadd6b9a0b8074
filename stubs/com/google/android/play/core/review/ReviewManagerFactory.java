// Stand-in for Play Core's ReviewManagerFactory (not served): a review request succeeds or fails as a test sets; launched flows are counted.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private static Exception requestError;
    /** Review flows launched so far (read by tests). */
    public static int launchedFlows;

    private ReviewManagerFactory() {
    }

    /** Test hook: the next review requests fail with this error (null: they succeed). */
    public static void setRequestError(Exception error) {
        requestError = error;
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return requestError != null ? new Task<>(null, requestError) : new Task<>(new ReviewInfo(), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Counts the launch and succeeds without any review dialog, unlike Play Core.
                launchedFlows++;
                return new Task<>(null, null);
            }
        };
    }
}
