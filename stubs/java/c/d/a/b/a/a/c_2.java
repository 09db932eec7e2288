package c.d.a.b.a.a;

import android.content.Context;
import android.os.Environment;

import app.res.R;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion downloader's helpers (Play APK expansion library, shrunk name
 * c.d.a.b.a.a.c_2): the expansion file's name and path, and the text of a download state.
 */
public class c_2 {

    /**
     * "main.<version>.<package>.obb", or "patch..." when not the main file.
     */
    public static String a(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /**
     * The file's full path in the shared OBB folder of this package, as AppActivity.onCreate
     * builds it.
     */
    public static String a(Context context, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName() + "/" + fileName;
    }

    /**
     * String resource id of a download state's text.
     */
    public static int a(int state) {
        if (state == DownloaderService.STATE_FAILED_UNLICENSED)
            return R.string.state_failed_unlicensed;
        // Every other state gives state_unknown here, whereas the library's helper maps each
        // download state to its own text.
        return R.string.state_unknown;
    }
}
