/*
 * Main game activity that builds the platform helpers, starts a native engine and relays
 * lifecycle, key and per-frame work to it. onCreate loads the native library, creates the license,
 * analytics, games, backup, sensor, notification, billing and camera helpers, and registers all
 * but the notification helper as application lifecycle callbacks. onAppStart checks storage and
 * device support, initialises the engine, installs the GL view and sets the shared valid flag in
 * rlxApplication; resume, pause, start, stop, destroy and key calls reach the engine only once
 * that flag is set. drawFrame pushes sensor data, draws a native frame and applies native
 * orientation and fullscreen requests.
 */
package com.dorrovo.ironfist;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import app.bridge.SensorEventApi;
import app.flurry.FlurryAnalyticsApi;
import app.platform.backup.GoogleBackupData;
import app.gamesservice.PlayGamesManager;
import app.gate.google.GooglePlayActivity;
import app.gate.google.LicenseLifecycleCallbacks;
import app.engine.view.GameSurfaceView;
import app.purchase.IabQueueListener;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.camera.AVCapture;
import com.dorrovo.v3x.camera.AVCaptureAPIImpl;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.iab.google.BillingImplGoogle;
import com.dorrovo.v3x.messaging.google.NotificationImplGoogle;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IronfistActivity extends GooglePlayActivity implements GLESSurfaceView.FrameListener {
    /**
     * The lock that the backup agents share with the save writer.
     */
    public static final Object sDataLock = GoogleBackupData.saveLock;
    public LicenseLifecycleCallbacks sdk;
    public boolean active = true;
    /**
     * Orientation code last applied by drawFrame; its start value is none of the handled codes 0,
     * 1 and -1, so a first request of any of them is applied.
     */
    public int lastOrientation = -1313492987;
    public boolean hideButtonsPending;
    public int state;

    public GameSurfaceView glView;
    public SensorEventApi sensorApi;

    /**
     * Resumes the native engine only when the app is both running and valid; otherwise it just
     * logs which check failed.
     */
    @Override
    public void resumeGame() {
        if (isAppRunning()) {
            if (rlxApplication.isValid()) {
                AppActivity.native_onResume(this.getApplicationContext(), this);
            } else {
                Logger.e("Ironfist", "App is not valid");
            }
        } else {
            Logger.e("Ironfist", "App is not running");
        }
    }

    @Override
    public void pauseGame() {
        if (isAppRunning()) {
            if (rlxApplication.isValid()) {
                AppActivity.native_onPause();
            } else {
                Logger.e("Ironfist", "App is not valid");
            }
        } else {
            Logger.e("Ironfist", "App is not running");
        }
    }

    /**
     * Order per frame: sensor values, native draw, orientation sync; the button, fullscreen and
     * notification work runs only when frame is a multiple of 60, such as 0, 60 or 120.
     */
    public void drawFrame(int frame) {
        // update sensor values
        this.sensorApi.sendSensorValues();
        // update frame
        AppActivity.native_onDrawFrame();

        // check requested orientation
        int orientation = rlxApplication.getRequestedOrientation();
        // Orientation is set only when the native request changes, not on every frame.
        if (orientation != this.lastOrientation) {
            this.lastOrientation = orientation;
            // 0 follows the sensor, 1 locks portrait, and -1 locks to whichever of portrait or
            // landscape the device is in now; any other code is recorded but changes nothing.
            if (this.lastOrientation == 0) {
                this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (this.lastOrientation == 1) {
                this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (this.lastOrientation == -1) {
                if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }

        // get fullscreen request
        if ((frame % 60) == 0) {
            if (this.hideButtonsPending) {
                hideButtons(getWindow().getDecorView());
                this.hideButtonsPending = false;
            }

            // A nonzero native answer hides the buttons on the GL view; zero skips this.
            if (AppActivity.native_onEnterFullscreen() != 0) {
                hideButtons(GLESSurfaceView.instance);
            }

            // show notification
            this.setState(GLESSurfaceView.instance.getAppNotification());
        }
    }

    /**
     * Each failed check shows a quit dialog and returns before the engine is touched, so on that
     * path this method never marks the app valid.
     */
    @Override
    public void onAppStart() {
        Logger.v("Ironfist", "startApp");

        // get external storage
        if (getExternalFilesDir(null) == null) {
            // A null files dir would also make the later getAbsolutePath call fail, so startup
            // stops here.
            this.showMessageDialog(R.string.text_external_storage_not_mounted, R.string.text_quit);
            return;
        }

        // initialize system
        // A result of 0 means the device is unsupported, and startup stops before any engine
        // initialisation.
        if (AppActivity.native_isCompatible() == 0) {
            this.showMessageDialog(R.string.text_device_not_compatible, R.string.text_quit);
            return;
        }

        // initialize native engine
        AppActivity.native_onInitFS(getPackagePath(), getExternalFilesDir(null).getAbsolutePath(), 2);
        AppActivity.native_onInitGameAPI(2);

        // create gl surface
        this.glView = new GameSurfaceView(this.getApplication());
        this.setContentView(this.glView);
        this.glView.onResume();
        hideButtons(GLESSurfaceView.instance);

        // Backup is marked ready and the app flagged valid only after the engine and view exist,
        // so the guarded engine calls elsewhere wait for initialisation.
        this.backupApi.ready = true;

        // activity is ready
        rlxApplication.setValid();
        enabled = true;
    }

    /**
     * The native library loads first so native methods are bound before any helper might call
     * them, and super.onCreate runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        rlxApplication.LoadModule();
        Logger.setLogLevel(0);

        // From API level M on, a splash layout shows until onAppStart replaces the content with
        // the GL view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this.setContentView(R.layout.splashscreen);

        this.sdk = new LicenseLifecycleCallbacks();
        // The check uses the advertising id and the gp_key string resource, which billing also
        // receives below.
        this.sdk.initLicenseCheck(this, AnalyticsAPI.AdvertisingID, this.getString(R.string.gp_key));
        this.analytics = new FlurryAnalyticsApi(this);
        this.gameApi = new PlayGamesManager(this, Logger.getLoglevel() >= 3, 5);

        this.backupApi = new GoogleBackupData(this);
        this.sensorApi = new SensorEventApi(this);
        this.notifications = new NotificationImplGoogle();

        // The game's products are the keys of the store object in its features
        BillingImplGoogle billing = new BillingImplGoogle();
        billing.onCreate(this, billing, new ArrayList<String>(PurchaseAPI.parseJson(this, "AppFeatures.json").keySet()), this.getString(R.string.gp_key));
        this.purchase = billing;
        PurchaseAPI.iabHelper = new IabQueueListener();

        // The engine's camera: Camera1 into a GL texture; a picture's JPEG is decoded for the engine,
        // and the preview, which Camera1 stops for the picture, starts again
        AVCaptureAPIImpl camera = new AVCaptureAPIImpl();
        camera.context = this;
        camera.pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] jpeg, Camera device) {
                AVCapture.onPictureTaken(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
                device.startPreview();
            }
        };
        // The static capture instance must exist here, since it is registered for lifecycle
        // callbacks below.
        AVCapture.instance = new AVCapture();
        AVCapture.instance.camera = camera;

        // Registration is on the application, so each helper receives callbacks for every activity
        // in the process, not just this one.
        getApplication().registerActivityLifecycleCallbacks(this.analytics);
        getApplication().registerActivityLifecycleCallbacks(this.gameApi);

        getApplication().registerActivityLifecycleCallbacks(this.backupApi);
        getApplication().registerActivityLifecycleCallbacks(this.sensorApi);
        getApplication().registerActivityLifecycleCallbacks(this.sdk);
        getApplication().registerActivityLifecycleCallbacks(this.purchase);
        getApplication().registerActivityLifecycleCallbacks(AVCapture.instance);

        // Called after registration, so the helpers already receive this activity's own created
        // callback, which Activity.onCreate dispatches.
        super.onCreate(savedInstanceState);
    }

    /**
     * Shuts the engine down only if it was initialised, then ends the process, so static state
     * such as the valid flag starts fresh on the next launch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rlxApplication.isValid()) {
            AppActivity.native_onDestroy();
        }

        super.finish();
        System.runFinalization();
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;

        // Only Back is handled here; every other key goes straight to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Alt+Back is left to default handling. A native answer of -1 keeps the activity
                // open and consumes the key, and any other value quits. Until the app is valid
                // the engine isn't asked and the quit dialog shows.
                if (!event.isAltPressed()) {
                    if (rlxApplication.isValid() && AppActivity.native_onQuitRequested() == -1) {
                        consume = true;
                    } else {
                        this.showQuitDialog();
                        consume = true;
                    }
                }
                break;
        }

        if (consume) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Once running and valid, every key release goes to the engine; the superclass always gets the
     * event too.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isAppRunning()) {
            return super.onKeyUp(keyCode, event);
        }

        if (rlxApplication.isValid()) {
            AppActivity.native_onKeyEvent(keyCode, event.getAction());
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The engine hears start and stop only after the superclass and only once the app is valid.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (rlxApplication.isValid()) {
            AppActivity.native_onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (rlxApplication.isValid()) {
            AppActivity.native_onStop();
        }
    }

    /**
     * Logs the failure and tells the engine the license expired.
     */
    @Override
    public void onLicenseFailed() {
        Logger.e("Ironfist", "onLicenseCheckFailed");
        AppActivity.native_onLicenseExpired();
    }

    @Override
    public String getConfigValue(String key) {
        return null;
    }

    @Override
    public int getPlatformValue(String key) {
        return 0;
    }
}
