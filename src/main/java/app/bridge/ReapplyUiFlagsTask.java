/*
 * Runnable that reapplies the activity's system UI to its decor view with the flag false.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;

public class ReapplyUiFlagsTask implements Runnable {
    public final AppActivity activity;

    public ReapplyUiFlagsTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppActivity.applySystemUi(activity, false, AppActivity.getDecorViewOf(activity));
    }
}
