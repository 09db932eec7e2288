/*
 * Timer task that, when fired, hands its stored token and code to PurchaseAPI.asyncConsumePurchase
 * to consume that purchase.
 */
package app.purchase;

import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.TimerTask;

public final class ConsumePurchaseTask extends TimerTask
{
	public final String token;
	public final int code;
	
	public ConsumePurchaseTask(final String token, final int code)
	{
		this.token = token;
		this.code = code;
	}
	
	@Override
	public void run()
	{
		PurchaseAPI.asyncConsumePurchase(this.token,this.code);
	}

}
