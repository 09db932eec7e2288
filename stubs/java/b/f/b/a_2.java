package b.f.b;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the support library's ContextCompat (shrunk name b.f.b.a_2): hands on to
 * androidx.core.
 */
public class a_2 {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * The colour of a colour resource.
     */
    public static int a(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
