package c.d.a.b.a.a.a;

import android.content.Context;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion downloader's client (Play APK expansion library, shrunk name
 * c.d.a.b.a.a.a.a_2): while connected it receives the download's state changes.
 */
public abstract class a_2 {

    /**
     * Connect: from now on receives state changes, and at once the current state if there is one.
     */
    public void a(Context context) {
        DownloaderService.connect(this);
    }

    /**
     * Disconnect.
     */
    public void b(Context context) {
        DownloaderService.disconnect(this);
    }

    public abstract void a(int newState);

    public abstract void a(DownloadProgressInfo progress);
}
