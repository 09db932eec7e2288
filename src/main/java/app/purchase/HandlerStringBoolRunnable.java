/*
 * Runnable that hands an event code and data string to handlePurchaseResult on the current
 * activity's purchase object; the flag argument is true only when mode equals 3, so mode 2 gives
 * false.
 */
package app.purchase;

import com.dorrovo.v3x.AppActivity;

public final class HandlerStringBoolRunnable implements Runnable
{
    public final int event;
    public final String data;
    public final int mode;

    public HandlerStringBoolRunnable(int code, final String data, int mode)
    {
        this.event = code;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        AppActivity.instance.purchase
                .handlePurchaseResult(this.event, this.data, this.mode == 3);
    }
}
