package c.d.a.b.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the licence checker (Play licensing library, shrunk name c.d.a.b.b.f) and the
 * licence server behind it. The server cannot be had here, so this stand-in ALWAYS REFUSES: every
 * check answers "don't allow" (NOT_LICENSED) on the main thread. No key is accepted and there is
 * no way to be allowed.
 */
public class f {

    private static final String TAG = "LicenseChecker";

    /**
     * The server's "not licensed" answer. Not 291 (retry), which the callers retry.
     */
    public static final int NOT_LICENSED = 561;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context, policy and key are ignored; the library's checker decodes the key here and lets
     * the policy decide each answer.
     */
    public f(Context context, n policy, String publicKeyBase64) {
    }

    /**
     * Check access: the answer, always callback.c(NOT_LICENSED), comes later on the main thread.
     */
    public void a(final g callback) {
        Log.i(TAG, "Checking licence");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Licence server refused: " + NOT_LICENSED);
                callback.c(NOT_LICENSED);
            }
        });
    }

    /**
     * Release: answers not given yet are dropped.
     */
    public void c() {
        handler.removeCallbacksAndMessages(null);
    }
}
