package c.d.a.b.b;

import android.content.Context;

/**
 * Stand-in for the licence library's server-managed policy (shrunk name c.d.a.b.b.n). The
 * stand-in server refuses every check, so there is no licensed answer to cache.
 */
public class n {

    public n(Context context, a_2 obfuscator) {
    }
}
