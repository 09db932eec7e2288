/*
 * Collects accelerometer and gyroscope readings and forwards them to native code on demand.
 * SensorListener writes into the shared arrays and sets the updated flags; sendSensorValues reads
 * and clears them, so only the newest reading since the last send is forwarded. As lifecycle
 * callbacks, it registers the listener when AppActivity.instance is created or resumed and
 * unregisters it on pause; a 0/1 depth counter keeps registration from doubling.
 */
package app.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

public class SensorEventApi implements Application.ActivityLifecycleCallbacks {
    public Context context;
    /**
     * Looked up on the first resume; pauseSensors can rely on it, because at depth 0 it returns
     * before use.
     */
    public SensorManager sensorManager;
    /**
     * 0 when unregistered, 1 when registered; pause and resume only move it between these values.
     */
    public int resumeDepth;
    // [0..2] sensor values, [3] previous timestamp, [4] latest timestamp (double keeps the
    // nanoseconds of the gyroscope's timestamps, which its time step needs)
    public double[] gyroValues = new double[5];
    /**
     * Same layout as gyroValues, but float timestamps lose nanosecond precision; sendSensorValues
     * reads only [0..2].
     */
    public float[] accelValues = new float[5];
    public int accelUpdated = 0; // 1 = updated, 0 = not updated
    public int gyroUpdated = 0; // 1 = updated, 0 = not updated
    /**
     * Display rotation read at the last send, passed with every set of values.
     */
    public int rotation;
    /**
     * One listener instance, so unregisterListener removes exactly what was registered.
     */
    public final SensorEventListener listener = new SensorListener(this);

    public SensorEventApi(Context context) {
        this.context = context;
    }

    public void sendSensorValues() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Rotation is refreshed on every call, even when nothing new is sent.
        rotation = windowManager.getDefaultDisplay().getRotation();
        if (accelUpdated != 0) {
            accelUpdated = 0;
            AppActivity.native_onAccelerometerValues(rotation, accelValues[0], accelValues[1], accelValues[2]);
        }
        // For example, timestamps 1,000,000,000 and 1,020,000,000 give a step of 0.02 seconds.
        if (gyroUpdated != 0) {
            gyroUpdated = 0;
            // time between the last two gyroscope events, nanoseconds to seconds
            AppActivity.native_onGyroscopeValues(rotation, (float) gyroValues[0], (float) gyroValues[1], (float) gyroValues[2],
                    (float) ((gyroValues[4] - gyroValues[3]) * 0.000000001));
        }
    }

    public final void pauseSensors() {
        // Only the first pause after a resume unregisters; later pauses return at depth 0.
        if (resumeDepth == 0) {
            return;
        }
        resumeDepth--;

        Logger.v("SensorEventAPI", "pauseSensors");
        sensorManager.unregisterListener(listener);
    }

    public final void resumeSensors() {
        // Create and resume both call this, so a second call returns early instead of registering
        // twice.
        if (resumeDepth == 1) {
            return;
        }
        Logger.v("SensorEventAPI", "resumeSensors");
        resumeDepth++;

        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        // A missing sensor is skipped, so a device without a gyroscope sends only accelerometer
        // values.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            Logger.v("SensorEventAPI", "Sensor.TYPE_ACCELEROMETER");
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            Logger.v("SensorEventAPI", "Sensor.TYPE_GYROSCOPE");
            sensorManager.registerListener(listener, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // These callbacks fire for every activity in the application; only the main one drives the
        // sensors.
        if (activity == AppActivity.instance) {
            resumeSensors();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == AppActivity.instance) {
            pauseSensors();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == AppActivity.instance) {
            resumeSensors();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
