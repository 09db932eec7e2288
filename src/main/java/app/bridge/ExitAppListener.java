/*
 * Dialog button handler that finishes AppActivity.instance; the constructor's activity is stored,
 * but onClick does not use it.
 */
package app.bridge;

import android.content.DialogInterface;

import com.dorrovo.v3x.AppActivity;

public class ExitAppListener implements DialogInterface.OnClickListener {
    public final AppActivity activity;

    public ExitAppListener(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppActivity.instance.finish();
    }
}
