package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion downloader's client marshaller (Play APK expansion library): starts
 * the download service when the expansion file is missing.
 */
public class DownloaderClientMarshaller {

    /**
     * 0 when the file is there; otherwise starts serviceClass and answers 2.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // Decides from the file on disk alone, so it never answers 1 (LVL_CHECK_REQUIRED) as the
        // library can.
        if (DownloaderService.isExpansionFilePresent(context))
            return DownloaderService.NO_DOWNLOAD_REQUIRED;
        context.startService(new Intent(context, serviceClass));
        return DownloaderService.DOWNLOAD_REQUIRED;
    }
}
