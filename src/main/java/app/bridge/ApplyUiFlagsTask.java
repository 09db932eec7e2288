/*
 * Posted by UiVisibilityListener two seconds after a visibility change; reapplies system UI to the
 * owner's activity decor view with the flag false.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;

public class ApplyUiFlagsTask implements Runnable {
    public final UiVisibilityListener owner;

    public ApplyUiFlagsTask(UiVisibilityListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppActivity.applySystemUi(owner.activity, false, AppActivity.getDecorViewOf(owner.activity));
    }
}
