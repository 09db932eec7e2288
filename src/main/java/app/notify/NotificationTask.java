/*
 * Runnable that shows one notification for its stored context and payload when run. Any exception
 * from the display call is printed and swallowed, so a failed notification never escapes to the
 * thread running the task.
 */
package app.notify;

import android.content.Context;

import com.dorrovo.v3x.messaging.NotificationAPI;
import com.dorrovo.v3x.messaging.NotificationPayload;

public final class NotificationTask implements Runnable
{
    public final Context context;
    public final NotificationPayload payload;

    public NotificationTask(Context ctx, NotificationPayload msg)
    {
        this.context = ctx;
        this.payload = msg;
    }

    @Override
    public void run()
    {
        try
        {
            NotificationAPI.showNotification(this.context, this.payload);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
