/*
 * Ties a license check to the lifecycle of the main AppActivity instance. initLicenseCheck must
 * run before that activity is created, because it builds the checker and the result handler.
 * Creation of AppActivity.instance hands the handler to the checker, and its destruction calls c()
 * on the checker; other activities and other callbacks are ignored. LicenseResultHandler tolerates
 * up to five 291 responses before calling onLicenseFailed on GooglePlayActivity.
 */
package app.gate.google;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import c.d.a.b.b.a_2;
import c.d.a.b.b.f;
import c.d.a.b.b.g;
import c.d.a.b.b.n;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

public class LicenseLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    // Placeholder salt for the license check; replace with your own random bytes
    public static final byte[] licenseSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Null until initLicenseCheck runs; the lifecycle callbacks skip it while null, so registering
     * without initializing does nothing.
     */
    public f licenseChecker;
    public LicenseResultHandler licenseResultHandler;

    public void initLicenseCheck(Context context, String deviceId, String licenseKeyBase64) {
        licenseResultHandler = new LicenseResultHandler(context);
        licenseChecker = new f(context, new n(context, new a_2(licenseSalt, context.getPackageName(), deviceId)), licenseKeyBase64);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Identity comparison, so only the main activity instance triggers the check.
        if (activity == AppActivity.instance) {
            if (licenseChecker != null)
                licenseChecker.a(licenseResultHandler);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == AppActivity.instance) {
            if (licenseChecker != null)
                licenseChecker.c();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * The context must be an Activity, since each result method casts it; results that arrive
     * after that activity starts finishing are dropped.
     */
    class LicenseResultHandler implements g {

        public Context context;
        public int retryCount;

        public LicenseResultHandler(Context context) {
            this.context = context;
        }

        @Override
        public void a(int appOK) {
            if (((Activity) context).isFinishing())
                return;
        }

        @Override
        public void b(int appErrorCode) {
            Logger.v("LicenseCheck", "applicationError: " + appErrorCode);
        }

        @Override
        public void c(int appNotOK) {
            Logger.v("LicenseCheck", "dontAllow: " + appNotOK);
            if (((Activity) context).isFinishing())
                return;

            // Tolerate a few 291 responses before reporting the failure
            if (appNotOK == 291 && retryCount < 5) {
                retryCount++;
            } else {
                ((GooglePlayActivity) AppActivity.instance).onLicenseFailed();
            }
        }

    }

}
