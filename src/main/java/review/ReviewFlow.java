/*
 * Runs the Play in-app review in two asynchronous steps: request a ReviewInfo, then launch the
 * flow with it on the same activity. Results arrive on completion listeners.
 */
package review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.qualavik.util.debug.SKMDebug;

/**
 * One in-app review request: asks Play for a review flow and launches it on the activity.
 */
public class ReviewFlow {

    /**
     * Play decides whether the review card is shown; a failed request is only logged.
     */
    public void launch(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        // launchReviewFlow needs the ReviewInfo from this request, so it can only run inside this
        // listener.
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                ReviewInfo info = request.getResult();
                // Completion only means the flow ended; it does not say whether a review was left.
                manager.launchReviewFlow(activity, info).addOnCompleteListener(
                        done -> SKMDebug.LogD("skm_google_play_core", "review flow finished"));
            } else {
                SKMDebug.LogE("skm_google_play_core", request.getException());
            }
        });
    }
}
