/*
 * Runnable that applies the activity's system UI settings to its decor view, passing true as the
 * flag.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;

public class ActivityStateRunnable implements Runnable {
    public final AppActivity activity;

    public ActivityStateRunnable(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppActivity.applySystemUi(activity, true, AppActivity.getDecorViewOf(activity));
    }
}
