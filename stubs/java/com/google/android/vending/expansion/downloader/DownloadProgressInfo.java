package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion downloader's progress report (Play APK expansion library). The
 * stand-in download never fetches a byte, so no report is ever sent.
 */
public class DownloadProgressInfo {

    /**
     * Bytes downloaded so far.
     */
    public long a;
}
