/*
 * Dialog button handler that finishes the activity held in AppActivity.instance; onClick does not
 * use the activity passed to the constructor.
 */
package app.bridge;

import android.content.DialogInterface;

import com.dorrovo.v3x.AppActivity;

public class ExitAppDialogListener implements DialogInterface.OnClickListener {
    public final AppActivity activity;

    public ExitAppDialogListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppActivity.instance.finish();
    }
}
