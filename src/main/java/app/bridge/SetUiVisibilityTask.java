/*
 * Runs three seconds after a visibility change, posted by DelayedUiVisibilityListener, and sets
 * the decor view's visibility flags to low-profile alone.
 */
package app.bridge;

import android.view.View;

import com.dorrovo.v3x.AppActivity;

public class SetUiVisibilityTask implements Runnable {
    public final DelayedUiVisibilityListener owner;

    public SetUiVisibilityTask(DelayedUiVisibilityListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppActivity.getDecorViewOf(owner.activity).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
