/*
 * Abstract base for activity lifecycle callback receivers; it adds no method bodies of its own.
 */
package app.lifecycle;

import android.app.Application;

public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks
{
}
