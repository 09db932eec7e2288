/*
 * Reacts to each system UI visibility change by posting SetUiVisibilityTask three seconds later on
 * the calling thread's looper, restoring low-profile mode.
 */
package app.bridge;

import android.os.Handler;
import android.view.View;

import com.dorrovo.v3x.AppActivity;

public class DelayedUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final AppActivity activity;

    public DelayedUiVisibilityListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        new Handler().postDelayed(new SetUiVisibilityTask(this), 3000L);
    }
}
