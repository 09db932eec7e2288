/*
 * Writes to android.util.Log behind a static level filter. Each level method passes its Log
 * priority to println.
 */
package com.dorrovo.v3x;

import android.util.Log;

/**
 * Log facade of the engine's Java side. A message is written through android.util.Log when its
 * priority (Log.VERBOSE to Log.ERROR) is at least the log level, so level 0 writes everything.
 */
public class Logger {
    /**
     * Compared with Log priorities: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6.
     */
    public static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLoglevel() {
        return logLevel;
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void println(int priority, String tag, String msg) {
        // With logLevel 4 (INFO), v and d are dropped and i, w and e are written.
        if (priority >= logLevel) {
            // String.valueOf turns a null message into "null", which Log.println would reject.
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
