/*
 * Abstract lifecycle-callback base that declares a request, read and write interface plus an
 * activity-result hook; subclasses must supply these methods and the lifecycle callbacks.
 */
package app.bridge;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;

public abstract class ActivityCallbacksBase implements Application.ActivityLifecycleCallbacks {
    public String name;
    public long timestamp;
    public boolean ready;
    public boolean contentUpdated;

    public abstract int startRequest(String urlString, boolean post, boolean async, int method);
    public abstract byte[] readData();
    public abstract void writeData(byte[] data) throws IOException;
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
