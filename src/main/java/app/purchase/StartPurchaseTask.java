/*
 * Timer task that, when fired, starts a purchase by passing its stored sku, quantity and mode to
 * PurchaseAPI.asyncStartPurchase.
 */
package app.purchase;

import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.TimerTask;

public final class StartPurchaseTask extends TimerTask {

	public final String sku;
	public final int quantity;
	public final int mode;
	
	public StartPurchaseTask(String sku, int quantity, int mode)
	{
		this.sku = sku;
		this.quantity = quantity;
		this.mode = mode;
	}
	
	@Override
	public void run()
	{
		PurchaseAPI.asyncStartPurchase(sku, quantity, mode);
	}

}
