/*
 * Runnable that opens the more-apps screen from AskForReview on AppActivity.instance.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.AskForReview;

public final class ShowMoreAppsTask implements Runnable {
    @Override
    public void run() {
        AskForReview.showMoreApps(AppActivity.instance);
    }
}
