package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import c.d.a.b.a.a.a.a_2;
import c.d.a.b.a.a.c_2;
import c.d.a.b.b.f;
import c.d.a.b.b.g;
import c.d.a.b.b.n;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the expansion downloader's service (Play APK expansion library). The file's address
 * comes from the licence server, whose stand-in (c.d.a.b.b.f) always refuses: so a download is a
 * licence check that ends in STATE_FAILED_UNLICENSED, sent to every connected client. A download
 * never completes.
 */
public abstract class DownloaderService extends Service {

    private static final String TAG = "DownloaderService";

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final int STATE_FAILED_UNLICENSED = 15;

    private static final List<a_2> clients = new ArrayList<a_2>();
    /**
     * The download's state; 0 while no answer has come.
     */
    private static int state;
    /**
     * Salt and key of the last download started, used again to continue it.
     */
    private static byte[] downloadSalt;
    private static String downloadKey;
    /**
     * The started service, stopped when its download ends.
     */
    private static DownloaderService running;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * Starts the download if the expansion file is missing: 0 when it is there, else 2.
     */
    public static int a(Context context, String notificationChannel, PendingIntent pendingIntent, byte[] salt,
            String publicKey) throws PackageManager.NameNotFoundException {
        if (isExpansionFilePresent(context))
            return NO_DOWNLOAD_REQUIRED;
        startDownload(context, salt, publicKey);
        return DOWNLOAD_REQUIRED;
    }

    /**
     * The main expansion file exists and is not empty, as GooglePlayActivity.hasValidExpansionFile
     * decides. Its version is the meta-data "v3x::obb", or the versionCode when there is none.
     */
    public static boolean isExpansionFilePresent(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        int version;
        if (info.metaData != null && info.metaData.containsKey("v3x::obb"))
            version = info.metaData.getInt("v3x::obb");
        else
            version = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        File file = new File(c_2.a(context, c_2.a(context, true, version)));
        return file.exists() && file.length() > 0;
    }

    /**
     * Adds a client; it gets the current state at once if there is one.
     */
    public static void connect(a_2 client) {
        if (!clients.contains(client))
            clients.add(client);
        if (state != 0)
            client.a(state);
    }

    public static void disconnect(a_2 client) {
        clients.remove(client);
    }

    /**
     * Runs the last download again once it has ended; nothing while its check is still pending.
     */
    public static void continueDownload(Context context) {
        if (downloadKey == null || state == 0) {
            Log.v(TAG, "Nothing to continue");
            return;
        }
        startDownload(context, downloadSalt, downloadKey);
    }

    /**
     * Asks the licence server for the file's address; its answer ends the download.
     */
    private static void startDownload(Context context, byte[] salt, String publicKey) {
        Log.i(TAG, "Download started: checking the licence");
        downloadSalt = salt;
        downloadKey = publicKey;
        state = 0;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        f checker = new f(context, new n(context, new c.d.a.b.b.a_2(salt, context.getPackageName(), deviceId)),
                publicKey);
        checker.a(new LicenceAnswer());
    }

    /**
     * Sets the state, tells every connected client and stops the started service.
     */
    private static void endDownload(int newState) {
        Log.i(TAG, "Download ended in state " + newState);
        state = newState;
        for (a_2 client : new ArrayList<a_2>(clients))
            client.a(newState);
        if (running != null)
            running.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = this;
        try {
            if (isExpansionFilePresent(this)) {
                stopSelf();
                return START_NOT_STICKY;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        startDownload(this, getSALT(), getPublicKey());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running == this)
            running = null;
        super.onDestroy();
    }

    /**
     * Clients connect through connect(), not by binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The library's service returns the binder of its Messenger here; this stub returns none.
        return null;
    }

    /**
     * Without a licence the file's address is never known.
     */
    static class LicenceAnswer implements g {

        /**
         * Never comes: the licence stand-in always refuses.
         */
        @Override
        public void a(int reason) {
            throw new IllegalStateException("The licence stand-in never allows");
        }

        @Override
        public void b(int errorCode) {
            Log.w(TAG, "Licence check error " + errorCode);
            endDownload(STATE_FAILED_UNLICENSED);
        }

        @Override
        public void c(int reason) {
            Log.w(TAG, "Licence refused " + reason);
            endDownload(STATE_FAILED_UNLICENSED);
        }
    }
}
