/*
 * Creates a spinner progress dialog, stores it on the activity, and shows it with a message chosen
 * from the activity's pending value; HideProgressTask later dismisses the stored dialog.
 */
package app.bridge;

import android.app.ProgressDialog;
import android.os.Build;

import com.dorrovo.v3x.AppActivity;

public class ShowProgressTask implements Runnable {
    public final AppActivity activity;

    public ShowProgressTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh dialog replaces any stored one; below API 14 the holo dark theme is used instead
        // of device default dark.
        AppActivity.setProgressDialog(activity, new ProgressDialog(AppActivity.instance,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? ProgressDialog.THEME_DEVICE_DEFAULT_DARK : ProgressDialog.THEME_HOLO_DARK));
        AppActivity.getProgressDialog(activity).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        CharSequence message;
        // Pending value 2 shows the installing text; every other value shows the please-wait text.
        if (AppActivity.getPendingValue(activity) == 2) {
            message = AppActivity.instance.getResources().getText(Res.text_installing);
        } else {
            message = AppActivity.instance.getResources().getText(Res.text_please_wait);
        }

        AppActivity.getProgressDialog(activity).setMessage(message);
        AppActivity.getProgressDialog(activity).show();
    }
}
