/*
 * Dismisses the activity's stored progress dialog, then reapplies system UI with the flag false on
 * the GL surface view rather than the decor view.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;

public class HideProgressTask implements Runnable {
    public final AppActivity activity;

    public HideProgressTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppActivity.getProgressDialog(activity).dismiss();
        AppActivity.applySystemUi(activity, false, GLESSurfaceView.instance);
    }
}
