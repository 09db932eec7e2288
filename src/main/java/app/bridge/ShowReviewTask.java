/*
 * Runnable that shows the ask-for-review prompt on AppActivity.instance, passing the review mode
 * fixed at construction.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.AskForReview;

public final class ShowReviewTask implements Runnable {
    public final int reviewMode;

    public ShowReviewTask(int reviewMode) {
        this.reviewMode = reviewMode;
    }

    @Override
    public void run() {
        AskForReview.showAskForReview(AppActivity.instance, reviewMode);
    }
}
