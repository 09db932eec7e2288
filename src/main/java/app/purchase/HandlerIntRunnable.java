/*
 * Runnable that passes its stored event code to handleRequest on the purchase object of
 * AppActivity.instance, which must be set by the time it runs.
 */
package app.purchase;

import com.dorrovo.v3x.AppActivity;

public final class HandlerIntRunnable implements Runnable
{
    public final int event;

    public HandlerIntRunnable(final int code)
    {
        this.event = code;
    }

    @Override
    public void run()
    {
        AppActivity.instance.purchase
                .handleRequest(this.event);
    }
}
