package b.i.a;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (shrunk name b.i.a.i): the callers use only
 * what android.app.Activity has.
 */
public class i extends Activity {
}
