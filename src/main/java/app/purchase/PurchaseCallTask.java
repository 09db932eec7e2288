/*
 * Timer task that, when fired, delivers its stored id, flags and token to onPurchaseResult on
 * whatever helper PurchaseAPI.getIabHelper returns at that moment.
 */
package app.purchase;

import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.TimerTask;

public final class PurchaseCallTask extends TimerTask
{
	public final int id;
	public final int flags;
	public final String token;

	public PurchaseCallTask(int id, int flags, final String token)
	{
		this.id = id;
		this.flags = flags;
		this.token = token;
	}

	@Override
	public void run()
	{
		PurchaseAPI.getIabHelper().onPurchaseResult(this.id, this.flags, this.token);
	}
}
