/*
 * Abstract Android activity that connects the app lifecycle, touch input and platform services to
 * a native engine through static JNI entry points. onCreate stores the static instance and hashes
 * the signing certificate. It passes package name, version and signature to native code, then
 * resolves package and data paths from the meta-data package mode and sets up the window. The
 * static native* methods reach the activity only through instance, so they need onCreate to have
 * run first. Lifecycle callbacks forward pause and resume to the GL surface and the subclass
 * hooks, onActivityResult fans out to each optional service API, and setState drives a progress
 * display through tasks posted to the main looper.
 */
package com.dorrovo.v3x;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import b.i.a.i;

import app.bridge.ActivityCallbacksBase;
import app.bridge.ActivityStateRunnable;
import app.bridge.CountryCodeRequest;
import app.bridge.DelayedUiVisibilityListener;
import app.bridge.ExitAppDialogListener;
import app.bridge.ExitAppListener;
import app.bridge.HideProgressTask;
import app.bridge.Res;
import app.bridge.ReapplyUiFlagsTask;
import app.bridge.ShareTask;
import app.bridge.ShowDialogTask;
import app.bridge.ShowMoreAppsTask;
import app.bridge.ShowProgressTask;
import app.bridge.ShowReviewTask;
import app.bridge.UiVisibilityListener;

import com.dorrovo.v3x.game.GameAPI;
import com.dorrovo.v3x.iab.PurchaseAPI;
import com.dorrovo.v3x.messaging.NotificationAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class AppActivity extends i implements View.OnTouchListener {

	private final static String TAG = "AppActivity";
	/**
	 * Assigned at the start of onCreate; getContext and every static native* bridge dereference
	 * it, so none of them work before the first onCreate.
	 */
	public  static AppActivity instance;
	/**
	 * Guard for nativeOpenURL: while it is true, further URL requests are dropped instead of
	 * queuing another dialog task.
	 */
	public  static boolean urlOpenPending;

	/**
	 * Of this block, this class itself calls native_onCreate from onCreate, native_onTouchEvent
	 * from onTouch, native_onInitLanguage from setupLanguage and native_onPermissionGranted from
	 * the permission callbacks.
	 */
	public static native void native_onCreate(String packageName, String versionName, String signature);			    	// JNI function
	public static native void native_onDestroy();				// JNI function
	public static native void native_onStart();				// JNI function
	public static native void native_onStop();					// JNI function
	public static native void native_onResume(Context context, Activity activity);					// JNI function
	public static native void native_onPause();				// JNI function
	public static native void native_onAttitudeValues(int mode, float alpha, float beta, float gamma);		// JNI function
	public static native void native_onAccelerometerValues(int mode, float x, float y, float z);		// JNI function
	public static native void native_onGyroscopeValues(int mode, float x, float y, float z, float w);	// JNI function
	public static native void native_onDisplayGeometryChanged(int width, int height, int dpiWidth, int dpiHeight);	// JNI function
	/**
	 * phase is a MotionEvent masked action constant and eventTime is the event's own timestamp in
	 * milliseconds, passed unchanged from onTouch.
	 */
	public static native void native_onTouchEvent(int id, float x, float y, int phase, long eventTime);				// JNI function
	public static native void native_applicationDidFinishLaunching(String packagePath, String dataPath);	// JNI function
	public static native void native_onInitFS(String packagePath, String dataPath, int storageMode);		// JNI function
	public static native void native_onInitOS(String version, int sdk);				// JNI function
	public static native void native_onInitModel(String model);				// JNI function
	public static native void native_onInitLanguage(String language, String country);	// JNI function
	public static native void native_onInitUserName(String userName);		// JNI function
	public static native void native_onInitUUID(String uuid);			// JNI function
	public  static native int native_onInitGameAPI(int status);			// JNI function
	public static native void native_onJoystickConnected(int mode, int nbButtons, int nbAxes);		// JNI function
	public static native int native_onJoystickSetup();					// JNI function
	public static native void native_onJoystickAxisMoved(int vendor, int axis, int value);			// JNI function
	public static native void native_onJoystickButton(int vendor, int button);			    		// JNI function
	public static native void native_onJoystickBatteryStatus(int level);		    				// JNI function
	public static native int native_onAdsRequest();										// JNI function
	public static native int native_onEnterFullscreen();										// JNI function
	public  static native int native_onDrawFrame();												// JNI function
	public static native int native_onLowStorageSpace();										// JNI function
	public static native int native_onKeyEvent(int code, int flags);							// JNI function
	public static native int native_onTrimMemory(int level);									// JNI function
	public static native int native_onLicenseExpired();										// JNI function
	public static native int native_onQuitRequested();											// JNI function
	public  static native void native_onSurfaceCreated(int enabled);							// JNI function
	public static native void native_onSupportGLContext(int enabled);							// JNI function
	public static native void native_onSupportStereo(int enabled);								// JNI function
	/**
	 * flags is 1 when the permission was granted and 0 when denied, as sent by onPermissionGranted
	 * and onPermissionDenied.
	 */
	public static native void native_onPermissionGranted(String permission, int flags);		// JNI function
	public static native void native_onInitBillingAPI(int status);								// JNI function
	public static native void native_onIabQueueCallback(int status, int index, String productId);		// JNI function
	public static native int  native_shouldAutoRotate();										// JNI function
	public  static native int  native_hasAppNotifications();									// JNI function
	public  static native int  native_isCompatible();											// JNI function

	/**
	 * Reached by the progress tasks through setProgressDialog and getProgressDialog rather than
	 * directly.
	 */
	public ProgressDialog progressDialog;
	public View decorView;
	/**
	 * Returned by nativeLoadContent only when backupApi is null; this class never assigns it, so
	 * that path can yield null.
	 */
	public byte[] savedContent;
	/**
	 * Written by showProgress just before ShowProgressTask is posted; the task reads it later
	 * through getPendingValue.
	 */
	public int pendingValue;
	/**
	 * Current progress state: 0 means no progress shown and any positive value means progress is
	 * shown with that value. Only setState changes it.
	 */
	public int state;

	public AnalyticsAPI analytics;
	/**
	 * Optional cloud or backup service; when null, the save bridges log a warning and the load
	 * bridge falls back to savedContent.
	 */
	public ActivityCallbacksBase backupApi;
	public GameAPI gameApi;
	public SocialAPI social;
	public InviteAPI invite;
	public PurchaseAPI purchase;
	public NotificationAPI notifications;

	/**
	 * Subclass hooks: getPlatformValue must return 0 for a granted permission, onActivityReady
	 * runs last in setupWindow, pauseGame runs first in onPause and resumeGame last in onResume.
	 */
	public abstract String getConfigValue(String name);
	public abstract int getPlatformId();
	public abstract int getPlatformValue(String name);
	public abstract void onActivityReady();
	public abstract void onAppStart();
	public abstract void resumeGame();
	public abstract void pauseGame();

	public String packageName;
	public String versionName;
	/**
	 * Base64 of the SHA digest of a signing certificate; when the package has several signatures,
	 * the last one processed is kept.
	 */
	public String signatureBase64;

	/**
	 * Fixed at 1 by the constructor and never changed.
	 */
	public final int storageMode;
	/**
	 * Cache for getStoragePath: once set, later calls build paths under it without checking
	 * storage state again.
	 */
	public String storageRoot;
	public String packagePath;
	public String dataPath;

	public boolean enabled;
	public boolean appRunning;
	/**
	 * This flag and pendingPermission are set together by setPendingPermission and cleared
	 * together by the grant and deny callbacks.
	 */
	public boolean permissionPending;
	public String pendingPermission;
	public String language;
	public String countryCode;

	/**
	 * On KitKat and later, this selects sticky immersive flags over low-profile flags in
	 * applySystemUiVisibility and picks the listener in setUiVisibilityListener.
	 */
	public boolean immersiveMode = true;

	public AppActivity() {
		storageMode = 1;
		enabled = false;
	}

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process, through
     * getContext, so instance must be set.
     */
    public static int CheckPermission(String permission) {
        return getContext().checkCallingOrSelfPermission(permission);
    }

	// Returns 2 when granted, 3 when denied, 4 when unknown
	public static int GetUserPermissionStatus(int mode) {

		// Mode codes are 0 location, 1 none, 2 camera, 3 audio, 4 vibrate, 6 write storage and 7
		// read storage. Example: mode 2 with camera denied returns 3, and mode 5 returns 4.
		switch (mode) {

			case 0: // Manifest.permission.ACCESS_FINE_LOCATION
                return CheckPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? 2 : 3;

			// Mode 1 maps to no permission and is always reported as granted.
			case 1:
				return 2;

			case 2: // Manifest.permission.CAMERA
				return CheckPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ? 2 : 3;

			case 3: // Manifest.permission.RECORD_AUDIO
				return CheckPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ? 2 : 3;

			case 4: // Manifest.permission.VIBRATE
				return CheckPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED ? 2 : 3;

			case 6: // Manifest.permission.WRITE_EXTERNAL_STORAGE
				return CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? 2 : 3;

			case 7: // Manifest.permission.READ_EXTERNAL_STORAGE
				return CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? 2 : 3;
		}
		// Reached by mode 5 and by any unlisted mode, such as -1 or 8.
		return 4;
	}

	/**
	 * Uses the same mode codes as GetUserPermissionStatus, but asks the subclass via
	 * getPlatformValue, where 0 means granted. Below API 22, modes 1 and 5, and unlisted modes,
	 * all return 2 untouched.
	 */
	public static int SetUserPermission(int mode) {
		int result = 2;

		if (AppActivity.isUsingPolicy()) {
			Logger.v(TAG, "SetUserPermission " + mode);
			switch (mode) {

				case 0: // Manifest.permission.ACCESS_FINE_LOCATION
					result = AppActivity.instance.getPlatformValue(Manifest.permission.ACCESS_FINE_LOCATION) == 0 ? 2 : 3;
					break;

				case 1:
					break;

				case 2: // Manifest.permission.CAMERA
					result = AppActivity.instance.getPlatformValue(Manifest.permission.CAMERA) == 0 ? 2 : 3;
					break;

				case 3: // Manifest.permission.RECORD_AUDIO
					result = AppActivity.instance.getPlatformValue(Manifest.permission.RECORD_AUDIO) == 0 ? 2 : 3;
					break;

				case 4: // Manifest.permission.VIBRATE
					result = AppActivity.instance.getPlatformValue(Manifest.permission.VIBRATE) == 0 ? 2 : 3;
					break;

				// Starts the push service only when a notification API exists; the result stays 2
				// whether or not it does.
				case 5: // Init push service
					if (AppActivity.instance.notifications != null) {
						AppActivity.instance.notifications.initPushService(AppActivity.instance);
					}
					break;

				case 6: // Manifest.permission.WRITE_EXTERNAL_STORAGE
					result = AppActivity.instance.getPlatformValue(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0 ? 2 : 3;
					break;

				case 7:  // Manifest.permission.READ_EXTERNAL_STORAGE
					result = AppActivity.instance.getPlatformValue(Manifest.permission.READ_EXTERNAL_STORAGE) == 0 ? 2 : 3;
					break;
			}
		}
		return result;
	}

	/**
	 * True from API 22 (LOLLIPOP_MR1) upward; SetUserPermission does nothing below that.
	 */
	public static boolean isUsingPolicy() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * Read from the Res.language string resource, not from the device locale; setupLanguage pairs
	 * it with a country code.
	 */
	public String getLanguage() {
		return this.getResources().getText(Res.language).toString();
	}

	public String getPackagePath() {
		return packagePath;
	}

	public boolean isAppRunning() {
		Logger.v(TAG, "isAppRunning " + appRunning);
		return appRunning;
	}

	// Package mode from meta-data: 1 = asset, 2 = OBB
	public int getPackageMode() {
		// getMetaDataInt returns -1 when the meta-data can't be read and 0 for a missing key; both
		// values fall outside modes 1 and 2, so onCreate logs the mode as unsupported.
		return getMetaDataInt("v3x::assets");
	}

	public boolean isAssetMode() {
		return getPackageMode() == 1;
	}

	public boolean isObbMode() {
		return getPackageMode() == 2;
	}

	public int getObbFlag() {
		return getMetaDataInt("v3x::obb");
	}

	/**
	 * Only mode 1 maps to the social API; any other mode, or a null field, returns null.
	 */
	public SocialAPI getSocial(int mode) {
		SocialAPI result = null;
		if (mode == 1) {
			result = this.social;
		}
		return result;
	}

	/**
	 * Posting to the main looper lets native or GL threads call this; each call builds a fresh
	 * Handler on instance's looper.
	 */
	public final void hideProgress() {
		Handler handler = new Handler(instance.getMainLooper());
		handler.post(new HideProgressTask(this));
	}

	/**
	 * The value is stored before posting and read when the task runs, so two quick calls leave
	 * both queued tasks seeing the later value.
	 */
	public final void showProgress(int value) {
		pendingValue = value;
		Handler handler = new Handler(instance.getMainLooper());
		handler.post(new ShowProgressTask(this));
	}

	public static void nativeShowMoreApps() {
		instance.runOnUiThread(new ShowMoreAppsTask());
	}

	public static void nativeShowUI() {
		// Goes through showButtons and hideButtons, which also reassign decorView to the same view
		// before posting the UI work.
		instance.showButtons(instance.decorView);
	}

	public static void nativeHideUI() {
		instance.hideButtons(instance.decorView);
	}

	/**
	 * Integer flags count as true only when equal to 1. Returns 0 without a backup API, otherwise
	 * whatever startRequest returns.
	 */
	public static int nativeShowSavedContent(String filename, int isMutex, int isEncrypted, int keyId) {
		ActivityCallbacksBase backup = instance.backupApi;
		int result = 0;
		if (backup != null) {
			result = backup.startRequest(filename, isMutex == 1, (isEncrypted == 1), keyId);
		}
		return result;
	}

	public static int nativeDidContentUpdated() {
		ActivityCallbacksBase backup = instance.backupApi;
		if (backup != null) {
			// The flag is read once and then cleared, so a true flag yields 1 on this call and 0
			// on the next until the backup sets it again.
			int updated = backup.contentUpdated ? 1 : 0;
			if (updated > 0) {
				Logger.v(TAG, "DidReceivedFromCloud");
			}
			instance.backupApi.contentUpdated = false;
			return updated;
		}
		return 0;
	}

	public static byte[] nativeLoadContent() {
		Logger.v(TAG, "nativeLoadContent");
		ActivityCallbacksBase backup = instance.backupApi;
		if (backup != null) {
			return backup.readData();
		} else {
			Logger.w(TAG, "No backup API. Nothing will be saved");
			return instance.savedContent;
		}
	}

	public static void nativeSaveContent(byte[] bytes) {
		// bytes must be non-null, since its length is logged first; write failures are only
		// printed, not reported back to native code.
		Logger.v(TAG, "nativeSaveContent " + bytes.length);
		ActivityCallbacksBase backup = instance.backupApi;
		if (backup != null) {
			try {
				backup.writeData(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Logger.w(TAG, "No backup API. Nothing will be saved");
		}
	}

	public static void nativeSetContentMetaData(String name, int size) {
		ActivityCallbacksBase backup = instance.backupApi;
		if (backup != null) {
			// The size argument is stored in the backup's timestamp field.
			backup.name = name;
			backup.timestamp = size;
		}
	}

	public static void nativeOpenURL(String url) {
		if (!urlOpenPending) {
			urlOpenPending = true;
			instance.runOnUiThread(new ShowDialogTask(url));
		}
	}

	/**
	 * Title and text are unescaped, and an empty or null uri is replaced by the store link.
	 * setState(1) then shows progress before the share task is queued on the UI thread.
	 */
	public static void nativeShareContent(String title, String shareText, String uri) {
		Logger.v(TAG, "nativeShareContent");
		String subject;
		String label = title;
        // Un-escape the string
        label = Utils.unescapeJava(label);

		subject = Utils.unescapeJava(shareText);
		// Any backslash followed by n that is still present after unescaping becomes a real line
		// break.
		final String fillerText = subject.replace("\\n", "\n");
        String link = uri;
        if (uri == null || (uri.length() == 0)) {
            link = AskForReview.getStoreLink(instance);
        }
		Logger.v(TAG, "| Title => " + label);
		Logger.v(TAG, "| Text =>" + fillerText);
		Logger.v(TAG, "| Path =>" + uri);
		instance.setState(1);
        instance.runOnUiThread(new ShareTask(fillerText, link, label));
	}

	// Status of sharing; always 0 (nothing pending).
	public static int nativeShareGetStatus() {
		return 0;
	}

	public static void nativeAskForReview(int time) {
		instance.runOnUiThread(new ShowReviewTask(time));
	}

	/**
	 * time is a duration in milliseconds; 0 skips vibration and returns 0, and a
	 * SecurityException, such as a missing VIBRATE permission, returns -1.
	 */
	public static int nativeVibrate(int time) {
        if (time != 0) {
			try {
				Vibrator v = (Vibrator) instance.getSystemService(VIBRATOR_SERVICE);
				if (v != null) {
					v.vibrate(time);
				}
			}
			catch(SecurityException e) {
				e.printStackTrace();
				return -1;	
			}
        }
        return 0;
	}

	/**
	 * Returns 1 or 0; a SecurityException also yields 0.
	 */
	public static int nativeHasVibrator() {
		int hasVibrator = 0;
		try {
			Vibrator v = (Vibrator) instance.getSystemService(VIBRATOR_SERVICE);
			hasVibrator = v.hasVibrator() ? 1 : 0;	
		}
		catch(SecurityException e) {
			e.printStackTrace();
		}
		return hasVibrator;
	}

	/**
	 * Falls back to "?" for name and version and to build 1 if the lookup fails. Example: package
	 * p, version 1.2, code 34, release 13, model M gives "p;1.234);android;13;M)".
	 */
	public static String nativeGetUserAgent() {
		String packageName = "?";
		String version = "?";
		String OS_version = Build.VERSION.RELEASE;
		String model = Build.MODEL;

		int build = 1;
		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
			packageName = info.packageName;
			version = info.versionName;
			build = info.versionCode;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return packageName + ";" + version + build + ");android;" + OS_version + ";" + model + ")";
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Only events from the GL surface view reach native code, yet true is returned for every
		// view, so all touches are consumed.
		if (view == GLESSurfaceView.instance) {
			// Every pointer is sent with the masked action, except that a pointer going down or up
			// is the action's own pointer: the others are sent as moves. The native side tells
			// pointers apart by pointerId.
			for (int i = 0; i < event.getPointerCount(); i++) {
				int pointerId = event.getPointerId(i);
				int phase = event.getActionMasked();
				// Example: one finger is held and a second lands, giving ACTION_POINTER_DOWN with
				// action index 1; pointer 0 is sent as MOVE and pointer 1 as POINTER_DOWN.
				if ((phase == MotionEvent.ACTION_POINTER_DOWN || phase == MotionEvent.ACTION_POINTER_UP) && i != event.getActionIndex())
					phase = MotionEvent.ACTION_MOVE;
				native_onTouchEvent(pointerId, event.getX(i), event.getY(i), phase, event.getEventTime());
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.v(TAG, "onCreate");
		// Set before anything else so the static bridges and getContext find this activity during
		// the rest of creation.
		instance= this;
		this.decorView = this.getWindow().getDecorView();
		super.onCreate(savedInstanceState);

        try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
			packageName = info.packageName;
			versionName = info.versionName;

			for (Signature sig : info.signatures) {
                // Each certificate is hashed four ways: the SHA digest is Base64-encoded for
                // native code, while the SHA-1, MD5 and SHA-256 hex forms are only logged.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sig.toByteArray());
                signatureBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                Logger.v(TAG, "| SHA-1 (base64): " + signatureBase64);

				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				sha1.update(sig.toByteArray());
				Logger.v(TAG, "| SHA-1 Signature: " + toHex(sha1.digest()));

				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(sig.toByteArray());
				Logger.v(TAG, "| MD5 Signature: " + toHex(md5.digest()));

				MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
				sha256.update(sig.toByteArray());
				Logger.v(TAG, "| SHA-256 Signature: " + toHex(sha256.digest()));
			}

			// Runs only if package lookup and every digest succeed; either caught exception skips
			// it silently.
			native_onCreate(packageName, versionName, signatureBase64);

		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

		// Asset mode reads the package from the APK's sourceDir and keeps data in the internal
		// files directory.
		if (isAssetMode()) {
			PackageInfo info = null;
			try {
				info = instance.getBaseContext().getPackageManager().getPackageInfo(instance.getBaseContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				setupWindow();
			}
			packagePath= info.applicationInfo.sourceDir;
			dataPath= getFilesDir().getAbsolutePath();
			setUiVisibilityListener(decorView);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			setupWindow();
		} else {
			if (isObbMode()) {
				// OBB mode keeps data on external storage; a null path (after a possible dialog)
				// skips paths, listener and window setup.
				dataPath= getStoragePath(null, true);
				if (dataPath != null) {
					// Builds <external>/Android/obb/<package>/main.<flag>.<package>.obb; for
					// example, flag 12 and package a.b give main.12.a.b.obb.
					packagePath= "main." + getObbFlag() + "." + instance.getBaseContext().getPackageName() + ".obb";
					packagePath= Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb" + File.separator + instance.getBaseContext().getPackageName() + File.separator + packagePath;
					Logger.v(TAG, "| Package " + packagePath);
					setUiVisibilityListener(decorView);
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					setupWindow();
				}
			} else {
				// With neither mode, no paths are set and setupWindow is not called, so
				// onActivityReady never runs.
				Logger.e(TAG, "Package mode unsupported: Use either 'Asset' or 'OBB'");
			}
		}
	}

	/**
	 * The game API is told first, then fullscreen, keep-screen-on and low-profile flags are
	 * applied, and onActivityReady runs last so the subclass sees the configured window.
	 */
	public void setupWindow() {
		Logger.v(TAG, "onActivityCreated");
		if (this.gameApi != null) {
			this.gameApi.onActivityCreated(this, null);
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		this.onActivityReady();
	}

	public final void setUiVisibilityListener(View view) {
		// KitKat or later with immersive mode gets UiVisibilityListener, Honeycomb or later
		// otherwise gets the delayed listener, and older versions get no listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveMode) {
			view.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setOnSystemUiVisibilityChangeListener(new DelayedUiVisibilityListener(this));
		}
	}

	/**
	 * Examples: 0→3 shows progress 3, 2→3 hides and then shows 3, 3→0 hides, and an unchanged
	 * value does nothing. Tasks are posted before state is updated.
	 */
	public void setState(int value) {
		if (value != state) {
			if (value > 0) {
				if (state > 0) {
					hideProgress();
				}
				showProgress(value);
			} else {
				hideProgress();
			}
			state= value;
		}
	}
	
	/**
	 * Examples: ("/r", "s") gives "/r/s", ("/r", "/s") gives "/r/s", and a null name returns the
	 * path unchanged.
	 */
	public String joinPath(String path, String name) {
		if (name == null) {
			return path;
		}
		if (name.startsWith("/")) {
			return path + name;
		} else {
			return path + "/" + name;
		}
	}

	/**
	 * Returns -1 on a lookup failure, or when the app has no meta-data bundle (caught as
	 * NullPointerException); Bundle.getInt returns 0 for a missing key.
	 */
	public Integer getMetaDataInt(String key) {
		int ret = -1;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			ret = bundle.getInt(key);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "Failed to load meta-data " + key + ", NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Logger.e(TAG, "Failed to load meta-data " + key + ", NullPointer: " + e.getMessage());
		}
		return ret;
	}

	public void onPermissionGranted(String permission) {
		permissionPending = false;
		pendingPermission = null;
		native_onPermissionGranted(permission, 1);
	}

	public void onPermissionDenied(String permission) {
		permissionPending = false;
		pendingPermission = null;
		native_onPermissionGranted(permission, 0);
	}

	/**
	 * Paired with onPermissionGranted and onPermissionDenied, which clear both fields and notify
	 * native code.
	 */
	public void setPendingPermission(String permission) {
		pendingPermission = permission;
		permissionPending = true;
	}

	public void showButtons(View view) {
		decorView= view;
		// UI work is posted to the UI thread, so these can be called from native threads.
		instance.runOnUiThread(new ActivityStateRunnable(this));
	};

	public void hideButtons(View view) {
		decorView= view;
		instance.runOnUiThread(new ReapplyUiFlagsTask(this));
	};

	/**
	 * A true fromCustomActionBar or a null view changes nothing. Each branch first sets the
	 * visible flag and then the target flags: low profile, the status bar on Honeycomb, or full
	 * sticky immersive.
	 */
	public final void applySystemUiVisibility(boolean fromCustomActionBar, View aView) {
		if (aView == null) {
			return;
		}

		if (!fromCustomActionBar) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !this.immersiveMode) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					aView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					aView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					aView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
					aView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
				}
			} else {
				aView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				aView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				                            View.SYSTEM_UI_FLAG_FULLSCREEN |
				                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		Logger.v(TAG, "onTrimMemory " + level);
		super.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.v(TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		// Order: subclass pause, then the GL surface, then progress is cleared, with super last.
		Logger.v(TAG, "onPause");
		pauseGame();
		GLESSurfaceView surfaceView = GLESSurfaceView.instance;
		if (surfaceView != null) {
			surfaceView.onPause();
		}
		setState(0);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Logger.v(TAG, "onDestroy");
		setState(0);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (this.decorView != null) {
			// Requests the hidden or low-profile bars again on every focus gain or loss.
			this.applySystemUiVisibility(false, this.decorView);
		}
	}

	@Override
	public void onResume() {
		// Reverse of onPause: super first, then the GL surface, then the subclass resumes the
		// game.
		Logger.v(TAG, "onResume");
		super.onResume();
		GLESSurfaceView surfaceView = GLESSurfaceView.instance;
		if (surfaceView != null) {
			surfaceView.onResume();
		}
		resumeGame();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every present API receives every result, in this fixed order, before super.
		if (this.backupApi != null) {
			this.backupApi.onActivityResult(requestCode, resultCode, data);
		}
		if (this.gameApi != null) {
			this.gameApi.onActivityResult(requestCode, resultCode, data);
		}
		if (this.purchase != null) {
			this.purchase.onActivityResult(requestCode, resultCode, data);
		}
		if (this.social != null) {
			this.social.onActivityResult(requestCode, resultCode, data);
		}
		if (this.invite != null) {
			this.invite.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.v(TAG, "onRequestPermissionsResult " + requestCode);
		// Only the first permission is judged; an empty permissions array is ignored and an empty
		// grantResults counts as denied.
		if (permissions.length > 0) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				onPermissionGranted(permissions[0]);
			} else {
				onPermissionDenied(permissions[0]);
			}
		}
	}

	public void showQuitDialog() {
		// Yes runs ExitAppListener; no only dismisses the dialog.
		int theme = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_HOLO_DARK;
		new AlertDialog.Builder(AppActivity.instance, theme)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(Res.text_quit)
				.setMessage(Res.text_really_quit)
				.setPositiveButton(Res.text_yes, new ExitAppListener(this))
				.setNegativeButton(Res.text_no, null)
				.show();
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * Static accessors that let the bridge task classes reach per-activity fields.
	 */
	public static ProgressDialog setProgressDialog(AppActivity act, ProgressDialog dialog) {
		act.progressDialog = dialog;
		return dialog;
	}

	public static ProgressDialog getProgressDialog(AppActivity act) {
		return act.progressDialog;
	}

	public static int getPendingValue(AppActivity act) {
		return act.pendingValue;
	}

	public static View getDecorViewOf(AppActivity act) {
		return act.decorView;
	}

	public static void applySystemUi(AppActivity activity, boolean fromCustomActionBar, View aView) {
		activity.applySystemUiVisibility(fromCustomActionBar, aView);
	}

	/**
	 * Opens the stream on the calling thread; any failure, including a malformed URL, returns
	 * null.
	 */
	public static Drawable getBitmapFromURL(String urlString, String name) {
		Drawable d = null;
		try {
			URL url = new URL(urlString);
			try (InputStream is = (InputStream) url.getContent()) {
				d = Drawable.createFromStream(is, name);
			}
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Returns null when the URL has no extension or the extension is unknown.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Each byte becomes two uppercase hex digits, separated by colons; for example, {0x0A, 0xFF}
	 * gives "0A:FF".
	 */
	public String toHex(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				hex.append(":");
			}
			String byteHex = Integer.toHexString(bytes[i] & 0xFF);
			if (byteHex.length() == 1) {
				hex.append("0");
			}
			hex.append(byteHex);
		}
		return hex.toString().toUpperCase();
	}

	/**
	 * Example: "a/b/c.png" gives "c.png"; a path with no '/' is returned whole.
	 */
	public static String getFileName(String filePath) {
		return filePath.substring(filePath.lastIndexOf('/') + 1);  // Note: Works if using '/' only
	}

	public void putPreference(String key, String value) {
		SharedPreferences settings = getSharedPreferences("App", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the preferences are stored.
		editor.commit();
	}

	public String getPreference(String key) {
		SharedPreferences settings = getSharedPreferences("App", MODE_PRIVATE);
		// A missing key yields "", which setupLanguage rejects by its length check.
		return settings.getString(key, "");
	}

	public void setAppRunning(boolean value) {
		Logger.v(TAG, "setAppRunning " + appRunning);
		appRunning= value;
	}

	public void setupLanguage() {
		language= getLanguage();
		Logger.v(TAG, "Language "+language);
		String savedCountry= getPreference("CountryCode");
		// A saved country of 2 or 3 characters is used as is; anything else falls back to the
		// locale and starts a network lookup after native code already has a value.
		if (savedCountry!= null && savedCountry.length() >= 2 && savedCountry.length() < 4) {
			native_onInitLanguage(language, savedCountry);
			countryCode= savedCountry;
		} else {
			countryCode= Locale.getDefault().getCountry();
			native_onInitLanguage(language, countryCode);
			requestCountry();
		}
	}

	public final void requestCountry() {
		// Builds and executes a GET request for the country; any failure while building it is only
		// printed.
		CountryCodeRequest request= new CountryCodeRequest(this);
		try {
			request.apiAddress = new URL("http://api.config-server.example");
			request.url = new URL(request.apiAddress+"/gamecfg?method=country");
			request.method = "GET";
			request.execute();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void showMessageDialog(int msgId, int btnId) {
		AlertDialog.Builder builder;
		// Clears progress before showing the dialog; it can't be cancelled, so its single button,
		// which runs ExitAppDialogListener, is the only way out.
		setState(0);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder= new AlertDialog.Builder(this);
		} else {
			int theme = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_HOLO_DARK;
			builder= new AlertDialog.Builder(this, theme);
		}
		builder.setMessage(getString(msgId))
				.setCancelable(false)
				.setPositiveButton(getString(btnId), new ExitAppDialogListener(this));	
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	public static void copyFile(File src, File dst) throws IOException {
		// Creates missing parent directories, then copies in 1 KB chunks until read returns -1;
		// try-with-resources closes both streams.
		dst.getParentFile().mkdirs();
		dst.createNewFile();
		try (FileInputStream inStream = new FileInputStream(src);
				FileOutputStream outStream = new FileOutputStream(dst)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
		}
	}

	public static Uri getShareUri(Activity activity, String imagePath) {
		// The copy goes into files/share under its original file name; the content URI uses the
		// Res.v3x_content_provider authority and is returned even if the copy fails.
		File localDir = new File("" + activity.getFilesDir());
		String shareFolder = "/share";
		File shareDir = new File(localDir + shareFolder);
		String imageName = getFileName(imagePath);
		File shareFile = new File(shareDir, imageName);
		File originalFile = new File(imagePath);
		Uri contentUri = FileProvider.getUriForFile(AppActivity.getContext(),
                                                activity.getString(Res.v3x_content_provider), shareFile);
		try {
			copyFile(originalFile, shareFile);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return contentUri;
	}

	public String getStoragePath(String name, boolean dialog) {
		File path;
		// A cached root short-circuits all checks below.
		if (storageRoot != null) {
			return joinPath(storageRoot, name);
		}
		// When storage is mounted, the external files dir is used; otherwise the internal files
		// dir is used, after a quit dialog if dialog is true.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path= getExternalFilesDir(null);
			if (path == null && dialog) {
				showMessageDialog(Res.text_permission_ask_read_storage, Res.text_quit);
			}
		} else {
			if (dialog) {
				showMessageDialog(Res.text_permission_ask_read_storage, Res.text_quit);
			}
			path= getFilesDir();
		}
		// A null result is not cached, so a later call checks storage again.
		if (path == null) {
			return null;
		}
		storageRoot= path.getAbsolutePath();
		return joinPath(storageRoot, name);
	}

}
