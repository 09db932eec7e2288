/*
 * Runnable that calls consumeProduct on the current activity's purchase object with its stored
 * event code and data string.
 */
package app.purchase;

import com.dorrovo.v3x.AppActivity;

public final class HandlerStringRunnable implements Runnable
{
	public final int event;
	public final String data;

	public HandlerStringRunnable(int code, final String data)
	{
		this.event = code;
		this.data = data;
	}

	@Override
	public void run()
	{
		AppActivity.instance.purchase
				.consumeProduct(this.event, this.data);
	}
}
