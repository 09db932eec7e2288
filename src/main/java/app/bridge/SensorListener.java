/*
 * Sensor callback that copies each accelerometer or gyroscope event into the SensorEventApi
 * arrays, shifts the latest timestamp into the previous slot, and marks that sensor as updated;
 * other sensor types are ignored.
 */
package app.bridge;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorListener implements SensorEventListener {
    public final SensorEventApi hub;

    public SensorListener(SensorEventApi target) {
        hub = target;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            hub.accelValues[0] = event.values[0];
            hub.accelValues[1] = event.values[1];
            hub.accelValues[2] = event.values[2];
            // Accelerometer timestamps shift the same way, with no first-event case, so the first
            // previous timestamp is 0.
            hub.accelValues[3] = hub.accelValues[4];
            hub.accelValues[4] = event.timestamp;
            hub.accelUpdated = 1;
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            hub.gyroValues[0] = event.values[0];
            hub.gyroValues[1] = event.values[1];
            hub.gyroValues[2] = event.values[2];
            // The first event has no previous one: its time step is 0.
            hub.gyroValues[3] = hub.gyroValues[4] != 0 ? hub.gyroValues[4] : event.timestamp;
            // For example, events at 5,000 then 5,200 ns leave [3]=5,000 and [4]=5,200, a step of
            // 200 ns.
            hub.gyroValues[4] = event.timestamp;
            hub.gyroUpdated = 1;
        }
    }
}
