/*
 * Gates app startup on Android behind the storage read permission and the expansion file check,
 * then hands control to the base activity's startup. onActivityReady checks the permission on
 * Android 6 and up. A missing permission shows a snackbar whose button, or the gamepad A key,
 * requests it with code 9007, and a grant resumes through setupLanguage. setupLanguage runs once
 * and calls startExpansionDownload, which accepts an existing file or else starts the downloader
 * or shows a blocking dialog that leads to the store page. The downloader reports its state
 * through DownloadStateListener into downloadState, and a state of 5 makes onResume run the check
 * again.
 */
package app.gate.google;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import app.res.R;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import c.d.a.b.a.a.a.h;
import c.d.a.b.a.a.c_2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.InviteAPI;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.SocialAPI;

import java.io.File;

/**
 * Activity required to support Google Play platform
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class GooglePlayActivity extends AppActivity {

    /**
     * The one snackbar currently shown, or null; showSnackbar sets it, hideSnackbar clears it, and
     * onKeyDown intercepts keys only while it is non-null.
     */
    public Snackbar snackbar;
    /**
     * Returned by getSocial for id 2 and given every activity result in onActivityResult.
     */
    public SocialAPI socialApi;
    public InviteAPI inviteApi;

    public final String logTag = "AppActivityGooglePlay";

    // Placeholder salt for the expansion downloader; replace with your own random bytes
    public static final byte[] salt = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Set on the first setupLanguage call so later calls, from a permission grant or from
     * onActivityReady, return at once.
     */
    public boolean appStarted;
    /**
     * Last state reported by DownloadStateListener; onResume treats 5 as the cue to recheck the
     * expansion file and resets it to 0 once the check passes.
     */
    public int downloadState = 0;
    public DownloadStateListener downloadListener;
    /**
     * Created lazily by getDownloadClient together with downloadListener; onCreate calls
     * getDownloadClient, so both exist before onStart uses them.
     */
    public h downloadClient;

    public GooglePlayActivity() {
        super();
    }

    /**
     * Non-cancelable dialog whose only button goes through MarketDialogListener, which opens the
     * store page and finishes the activity, so the user cannot dismiss it and continue.
     */
    public void showDialog(final int messageId, final int buttonId) {
        setState(0);
        AlertDialog.Builder builder;
        // Before Honeycomb there is no themed builder constructor; Honeycomb up to ICS uses holo
        // dark, and later versions use the device default dark theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_DEVICE_DEFAULT_DARK));
        }
        builder.setMessage(getString(messageId)).setCancelable(false)
                .setPositiveButton(getString(buttonId), new MarketDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown after a denied request; its Retry button requests again with the same code 9007, so
     * each further denial brings this snackbar back until the permission is granted.
     */
    public final void showPermissionDeniedSnackbar(final String permission) {
        Snackbar snackbar = Snackbar.a(AppActivity.instance.getWindow().getDecorView().getRootView(),
                getString(R.string.text_permission_insist_read_storage), Snackbar.LENGTH_INDEFINITE);
        snackbar.a(getString(R.string.text_retry), new PermissionRetryListener(this, permission));
        snackbar.f(getResources().getColor(android.R.color.holo_red_light));
        showSnackbar(snackbar);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it returns false, and it
     * shows the Allow snackbar only while no permission is pending, which keeps repeated calls
     * from stacking snackbars.
     */
    public final boolean hasPermission(final String permission) {
        if (ContextCompat.checkSelfPermission(AppActivity.instance, permission) != PackageManager.PERMISSION_GRANTED) {
            if (permissionPending) {
                return false;
            }
            setState(0);
            setPendingPermission(permission);

            Snackbar snackbar = Snackbar.a(AppActivity.instance.getWindow().getDecorView().getRootView(),
                    getString(R.string.text_permission_ask_read_storage), Snackbar.LENGTH_INDEFINITE);
            snackbar.a(getString(R.string.text_allow), new PermissionAllowListener(this, permission));
            snackbar.f(getResources().getColor(android.R.color.holo_red_light));
            showSnackbar(snackbar);

            return false;
        }
        return true;
    }

    /**
     * Below Android 6 permissions are granted at install time, so startup goes straight to
     * setupLanguage.
     */
    @Override
    public void onActivityReady() {
        Logger.v(logTag, "onCheckingAppPermissions");
        // On Android 6 and up, check for dangerous permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.v(logTag, "askForDangerousPermission");
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                setupLanguage();
        } else {
            setupLanguage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Forward the result to the social and invite APIs
        if (socialApi != null)
            socialApi.onActivityResult(requestCode, responseCode, intent);

        if (inviteApi != null)
            inviteApi.onActivityResult(requestCode, responseCode, intent);

        super.onActivityResult(requestCode, responseCode, intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v(logTag, "onCreate");

        super.onCreate(savedInstanceState);

        // Passes the platform tag and the SDK level to the native layer right after the base
        // activity is created.
        native_onInitOS("GOOGLEPLAY", Build.VERSION.SDK_INT);

        // Construct the DownloadClient instance
        getDownloadClient();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only while a snackbar is visible: A acts like the Allow button, Back just dismisses it,
        // and both consume the event; any other key or case goes to super.
        if (snackbar != null)
            if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                hideSnackbar();
                ActivityCompat.requestPermissions(AppActivity.instance, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9007);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideSnackbar();
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to this running activity get the same URL handling as launch data.
        handleIntentData(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 9007 is the code of every permission request made in this document. An empty
        // grantResults, as after a cancelled request, counts as a denial and shows the retry
        // snackbar.
        if (requestCode == 9007) {
            Logger.v(logTag, "RC_PERMISSION_REQUEST");

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted, Do initialize ...
                setupLanguage();
                hideSnackbar();
            } else {
                // Permission Denied
                Logger.v(logTag, "askAgainForDangerousPermission");
                showPermissionDeniedSnackbar(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else if (requestCode == 9008) {
            Logger.v(logTag, "RC_PERMISSION_OTHER");
        }
    }

    @Override
    public void onResume() {
        Logger.v(logTag, "onResume");

        // Picks up a permission granted while the activity was paused, for example from system
        // settings, which never reaches onRequestPermissionsResult.
        if (permissionPending) {
            if (ContextCompat.checkSelfPermission(AppActivity.instance, pendingPermission) == PackageManager.PERMISSION_GRANTED)
                onPermissionGranted(pendingPermission);
        }

        // Reruns the expansion check; on success downloadState is reset to 0 so the app is started
        // only once, otherwise the quit dialog is shown.
        if (downloadState == 5) {
            setAppRunning(startExpansionDownload());
            if (isAppRunning()) {
                downloadState = 0;
                onAppStart();
            } else
                showDialog(R.string.text_piracy, R.string.text_quit);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.v(logTag, "onStart");
        // The listener and client calls here pair with the matching calls in onStop.
        downloadListener.a(this);
        getDownloadClient().e();
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.v(logTag, "onStop");
        downloadListener.b(this);
        getDownloadClient().f();
        super.onStop();
    }

    /**
     * Returns true when a valid expansion file exists and also when any Throwable is caught. It
     * returns false in both failure paths: for example, a missing file with startResult 0 shows
     * the quit dialog, while a nonzero startResult with a network calls beginDownload.
     */
    public boolean startExpansionDownload() {
        try {
            if (!hasValidExpansionFile()) {
                Logger.v(logTag, "<APKx> Starting download.");
                Intent launchIntent = new Intent(this, AppActivity.class);
                // Clear-top makes the PendingIntent bring the existing AppActivity forward rather
                // than stacking another copy.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Build PendingIntent used to open this activity when expansion controls are clicked
                int startResult = DownloaderService.a(this, "downloader-channel", pendingIntent, salt, getString(R.string.gp_key));
                Logger.v(logTag, "<APKx> startResult " + startResult);
                // A start result of 0 and a missing network are treated the same way, as a failure
                // ending in the quit dialog.
                if (startResult == 0 || !isNetworkAvailable()) {
                    showDialog(R.string.text_piracy, R.string.text_quit);
                    return false;
                } else {
                    // Download required, do the download flow
                    beginDownload();
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clearing the field as well as dismissing ends the key interception in onKeyDown.
     */
    public final void hideSnackbar() {
        if (snackbar != null) {
            snackbar.c();
            snackbar = null;
        }
    }

    /**
     * Stores the path for index getObbFlag() in the inherited packagePath, then deletes any
     * existing file for indexes 1 up to getObbFlag()-1; for example getObbFlag() of 3 visits 1 and
     * 2. The file is valid only if it exists with a length above zero, and a zero-length file is
     * deleted and treated as missing.
     */
    public boolean hasValidExpansionFile() {
        // Check if expansion file is available
        String filePath = c_2.a(getContext(), true, getObbFlag());
        packagePath = c_2.a(getContext(), filePath);
        Logger.v(logTag, "<APKx> Checking for " + packagePath + " ...");
        try {
            // Check for current and old version files
            for (int i = 1; i < getObbFlag(); i++) {
                // Check if a previous file exist and if yes then delete it.
                filePath = c_2.a(getContext(), true, i);
                File pastFile = new File(c_2.a(getContext(), filePath));
                if (pastFile.exists()) {
                    Logger.v(logTag, "<APKx> Delete " + filePath);
                    pastFile.delete();
                }
            }
        } catch (Throwable t) {
            Logger.e(logTag, "<APKx> Error scan file " + t.getLocalizedMessage());
            t.printStackTrace();
        }

        try {
            File file = new File(packagePath);
            if (file.exists()) {
                long fileLength = file.length();
                Logger.v(logTag, "<APKx> file length is " + fileLength);
                if (fileLength > 0) {
                    return true;
                } else
                    file.delete();
            } else {
                Logger.e(logTag, "<APKx> Error expansion files is not ready");
            }
        } catch (Throwable t) {
            Logger.e(logTag, "<APKx> Error scan file " + t.getLocalizedMessage());
        }

        return false;
    }

    public abstract void onLicenseFailed();

    /**
     * Lazy creation; the listener is created together with the client, so onStart and onStop can
     * use both after the first call.
     */
    public final h getDownloadClient() {
        if (downloadClient != null)
            return downloadClient;

        downloadListener = new DownloadStateListener();
        // Construct the DownloadClient instance
        downloadClient = new h(this);
        return downloadClient;
    }

    /**
     * A connected Wi-Fi network is enough; otherwise a connected mobile network is needed. Any
     * exception, or a null ConnectivityManager, leaves the result false.
     */
    public boolean isNetworkAvailable() {
        boolean hasNetwork = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi != null && wifi.isConnected()) {
                hasNetwork = true;
            } else if (mobile == null) {
                hasNetwork = false;
            } else if (mobile.isConnected()) {
                hasNetwork = true;
            }
        } catch (Throwable t) {
        }

        return hasNetwork;
    }

    /**
     * The market: scheme needs an installed store app; when no activity handles it, the https
     * store URL is opened instead.
     */
    public void openMarketPage() {
        final String appPackageName = getPackageName();
        // Open the Android market page of the app.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * When no client exists yet, it is created and given the e() call that onStart normally makes
     * before a() is called.
     */
    public final void beginDownload() {
        // Construct the DownloadClient instance
        if (downloadClient == null)
            getDownloadClient().e();

        getDownloadClient().a();
        Toast.makeText(getContext(), getText(R.string.text_download_title), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getPlatformId() {
        return 1;
    }

    /**
     * Id 1 gives the inherited social API, id 2 the socialApi field, and any other id null.
     */
    @Override
    public SocialAPI getSocial(int id) {
        if (id == 1)
            return social;

        if (id == 2)
            return socialApi;

        return null;
    }

    /**
     * Replaces the field without hiding an earlier snackbar, and lets the message wrap to five
     * lines.
     */
    public final void showSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
        if (this.snackbar != null) {
            TextView snackbarTextView = this.snackbar.f().findViewById(R.id.snackbar_text);
            snackbarTextView.setMaxLines(5);
            this.snackbar.j();
        }
    }

    /**
     * Guarded by appStarted, so the grant and resume paths can all call it but the body runs once.
     * The running flag is set from the expansion check before super.setupLanguage, and onAppStart
     * runs here only if the check passed; otherwise the onResume path for state 5 starts the app
     * later.
     */
    @Override
    public void setupLanguage() {
        Logger.v(logTag, "onBeforeAppStarted");

        if (appStarted)
            return;

        appStarted = true;

        setState(1);

        setAppRunning(startExpansionDownload());

        super.setupLanguage();

        if (gameApi != null)
            native_onInitGameAPI(2);

        if (isAppRunning())
            onAppStart();

    }

    /**
     * Intents without data are ignored; the GCM extra is passed on even when it is null.
     */
    public final void handleIntentData(Intent intent) {
        // If the intent carries URL data, pass it to the native code
        if (intent.getData() != null) {
            native_applicationDidFinishLaunching(intent.getData().toString(), intent.getStringExtra("GCM"));
        }
    }

    /**
     * Records every state in downloadState; for states of 15 and above, it shows a short toast
     * with the string resource that c_2.a returns for that state.
     */
    public class DownloadStateListener extends c.d.a.b.a.a.a.a_2 {
        @Override
        public void a(int newState) {
            // State
            downloadState = newState;

            // Toast for the failure states
            if (newState != 5 && newState >= 15) {
                int stringResourceID = c_2.a(newState);
                Toast.makeText(getContext(), stringResourceID, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void a(DownloadProgressInfo progress) {
            long current = progress.a;
        }
    }
}
