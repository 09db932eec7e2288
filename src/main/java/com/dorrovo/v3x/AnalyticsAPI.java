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
}
