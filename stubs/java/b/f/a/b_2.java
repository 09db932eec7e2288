package b.f.a;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Stand-in for the support library's ActivityCompat (shrunk name b.f.a.b_2): hands on to
 * androidx.core.
 */
public class b_2 {

    /**
     * Requests the permissions; the answer comes to the activity's onRequestPermissionsResult.
     */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
