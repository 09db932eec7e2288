package c.c.a;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (shrunk name), whose service is not reachable here. It
 * keeps the configuration, the session state and the logged events in memory.
 */
public final class e {
    public static String apiKey;
    public static boolean sessionStarted;
    public static f listener;
    public static final List<Map<String, String>> events = new ArrayList<>();

    /** Configuration builder. */
    public static final class a_2 {
        public boolean logEnabled;
        public boolean crashReporting;
        public long sessionTimeout;
        public int logLevel;
        public f sessionListener;

        public a_2 b(boolean enabled) {
            this.crashReporting = enabled;
            return this;
        }

        public a_2 a(f listener) {
            this.sessionListener = listener;
            return this;
        }

        public a_2 a(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public a_2 a(long seconds) {
            this.sessionTimeout = seconds;
            return this;
        }

        public a_2 a(int level) {
            this.logLevel = level;
            return this;
        }

        /** Configures the agent with the key. */
        public void a(Context context, String key) {
            // Only the key and listener are kept here; the log, crash-reporting, timeout and level
            // settings are never applied, as Flurry's builder does.
            apiKey = key;
            listener = sessionListener;
            Log.v("Flurry", "configured with key " + key);
        }
    }

    /** Starts a session; the listener hears of it. */
    public static void b(Context context) {
        if (sessionStarted) {
            return;
        }
        sessionStarted = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Ends the session. */
    public static void a(Context context) {
        sessionStarted = false;
    }

    /** Logs an event with its parameters; the name is kept under the key "event". */
    public static void a(String name, Map<String, String> parameters) {
        Map<String, String> event = new HashMap<>();
        if (parameters != null) {
            event.putAll(parameters);
        }
        event.put("event", name);
        // Events stay in this in-memory list; Flurry's agent sends them to its service.
        events.add(event);
    }
}
