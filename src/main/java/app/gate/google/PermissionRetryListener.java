/*
 * Retry button on the snackbar shown after a denial: dismisses it and requests the stored
 * permission again with code 9007.
 */
package app.gate.google;

import android.view.View;

import com.dorrovo.v3x.AppActivity;

import androidx.core.app.ActivityCompat;

public class PermissionRetryListener implements View.OnClickListener {
    public final GooglePlayActivity activity;
    public final String permission;
    public PermissionRetryListener(GooglePlayActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }
    @Override
    public void onClick(View view) {
        this.activity.hideSnackbar();
        // Using the same code as the first request means another denial shows this snackbar again.
        ActivityCompat.requestPermissions(AppActivity.instance, new String[]{ this.permission }, 9007);
    }
}
