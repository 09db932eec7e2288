/*
 * Allow button on the snackbar from hasPermission: dismisses it and requests the stored permission
 * with code 9007, whose result onRequestPermissionsResult handles.
 */
package app.gate.google;

import android.view.View;

import com.dorrovo.v3x.AppActivity;

import androidx.core.app.ActivityCompat;

public class PermissionAllowListener implements View.OnClickListener {
    public final GooglePlayActivity activity;
    public final String permission;
    public PermissionAllowListener(GooglePlayActivity activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }
    @Override
    public void onClick(View view) {
        this.activity.hideSnackbar();
        // The request goes through AppActivity.instance, so the result returns to that activity's
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(AppActivity.instance, new String[]{ this.permission }, 9007);
    }
}
