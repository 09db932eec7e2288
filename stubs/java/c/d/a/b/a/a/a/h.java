package c.d.a.b.a.a.a;

import android.content.Context;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion downloader's client stub (Play APK expansion library, shrunk name
 * c.d.a.b.a.a.a.h): while connected it can ask the download to continue.
 */
public class h {

    private static final String TAG = "DownloaderClientStub";

    private final Context context;
    private boolean connected;

    public h(Context context) {
        this.context = context;
    }

    /**
     * Connect.
     */
    public void e() {
        // Only sets a flag; the library's client stub binds to the downloader service here.
        connected = true;
    }

    /**
     * Disconnect.
     */
    public void f() {
        connected = false;
    }

    /**
     * Asks the download to continue; only while connected.
     */
    public void a() {
        if (!connected) {
            Log.w(TAG, "Continue asked while not connected");
            return;
        }
        DownloaderService.continueDownload(context);
    }
}
