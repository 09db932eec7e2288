/*
 * Application class with a static valid flag, false until setValid is called, plus the native
 * library loader and the native entry points that load binds.
 */
package com.dorrovo.ironfist;

import android.app.Application;

public class rlxApplication extends Application {
    public static boolean valid;

    public static void LoadModule() {
        System.loadLibrary("native-lib");
    }

    public static boolean isValid() {

        return valid;
    }

    public static void setValid() {
        valid = true;
    }

    public static native void setSku(int listenerKey);

    public static native void onSendTextValue(final String data);

    public static native int getRequestedOrientation();
}
