/*
 * Reacts to each system UI visibility change by posting ApplyUiFlagsTask two seconds later on the
 * calling thread's looper, restoring the activity's system UI.
 */
package app.bridge;

import android.os.Handler;
import android.view.View;

import com.dorrovo.v3x.AppActivity;

public class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final AppActivity activity;

    public UiVisibilityListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        new Handler().postDelayed(new ApplyUiFlagsTask(this), 2000L);
    }
}
