/*
 * Defines the abstract analytics back end that the engine reaches through nativeLogEvent. The call
 * turns parallel key and value arrays into a map and sends it with Mode.DEFAULT.
 */
package com.dorrovo.v3x;

import android.app.Application;

import java.util.HashMap;

/**
 * Base of the analytics back ends, which follow the activity lifecycle. The advertising id and its
 * tracking flag are filled by the game services' advertising-id query.
 */
public abstract class AnalyticsAPI implements Application.ActivityLifecycleCallbacks {

    public static String AdvertisingID;
    public static boolean isLimitAdTrackingEnabled;

    public enum Mode {
        DEFAULT
    }

    public abstract void logEvent(String eventName, HashMap<String, String> parameters, Mode mode);

    /**
     * Engine entry point: the event's parameters come as keys and values of the same length.
     * Nothing is logged when the activity has no analytics back end.
     */
    static public void nativeLogEvent(String eventName, String[] keys, String[] values) {
        // Requires AppActivity.instance to be set.
        AnalyticsAPI analytics = AppActivity.instance.analytics;
        if (analytics == null) {
            return;
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        // values must be at least as long as keys, or this throws; extra values are ignored, and
        // for a repeated key the last value wins.
        for (int i = 0; i < keys.length; i++) {
            parameters.put(keys[i], values[i]);
        }
        analytics.logEvent(eventName, parameters, Mode.DEFAULT);
    }
}
