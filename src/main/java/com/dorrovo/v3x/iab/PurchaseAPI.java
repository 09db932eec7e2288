/*
 * Bridges native purchase requests to a store implementation. The start, consume and restore entry
 * points each take a new request id, check that AppActivity.instance.purchase is installed and
 * return -1 if it is not, then defer the work. Start and consume are scheduled on a Timer after
 * 500 ms, and the async* methods either queue status -1004 through QueueCallback when billing is
 * unsupported or post a runnable to the main looper. Prices are kept in the static prices map,
 * filled by SetPriceForProduct and read by nativeGetProductPrice.
 */
package com.dorrovo.v3x.iab;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.purchase.ConsumePurchaseTask;
import app.purchase.HandlerIntRunnable;
import app.purchase.HandlerStringBoolRunnable;
import app.purchase.HandlerStringRunnable;
import app.purchase.PurchaseCallTask;
import app.purchase.PurchaseListener;
import app.purchase.StartPurchaseTask;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseAPI implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Pre-incremented by nextRequestId, so ids start at 1.
	 */
	public static int requestCounter = 0;
	public static PurchaseListener iabHelper;
	public static HashMap<String, String> prices = new HashMap<String, String>();
	
	/**
	 * Each call creates its own Timer, whose thread runs the PurchaseCallTask for this request
	 * about 500 ms later, so the callback is not delivered on the calling thread.
	 */
	public static void QueueCallback(int purchaseId, int status, String productId) 
	{
		Logger.v("PurchaseAPI", "QueueCallback: " + status + ", " + productId);
		Timer timer = new Timer();
		timer.schedule(new PurchaseCallTask(purchaseId, status, productId), 500);		
	}

	public static void SetPriceForProduct(String productId, String price) 
	{
		prices.put(productId, price);
	}	
	
	public static int nextRequestId() 
	{
		return (++requestCounter);
	}
	
	static public int nativeConsumePurchase(String element)
	{
		// The id is drawn before the null check, so a call that returns -1 still advances the
		// counter.
		int requestId = nextRequestId();
		PurchaseAPI purchase = AppActivity.instance.purchase;
		if(purchase == null)
			return -1;
		
		Timer timer = new Timer();
		timer.schedule(new ConsumePurchaseTask(element, requestId), 500);	
		return requestId;
	}
	
	static public int nativeStartPurchase(String productId, int consumable)
	{
		int requestId = nextRequestId();
		PurchaseAPI purchase = AppActivity.instance.purchase;
		if(purchase == null)
		{
			Logger.e("PurchaseAPI", "IAB not set");
			return -1;
		}
		
		Timer timer = new Timer();
		timer.schedule(new StartPurchaseTask(productId, consumable, requestId), 500);		
		return requestId;
	}

	public static void asyncStartPurchase(final String productId, final int consumable, final int requestId) 
	{
		// Unsupported billing is reported later through the callback, with status -1004 and an
		// empty product id, rather than through a return value.
		if(!AppActivity.instance.purchase.isSupported())
		{
    		Logger.e("PurchaseAPI", "IAB not supported");			
			QueueCallback(requestId, -1004, "");
			return;
		}
		
		Logger.v("PurchaseAPI", "nativeStartPurchase " + productId + ", " + consumable);
		// Status 0 for this request is queued before the runnable carrying the product id and
		// consumable flag is posted to the main thread.
		QueueCallback(requestId, 0, productId);
		Handler handler = new Handler(AppActivity.instance.getMainLooper());
        handler.post(new HandlerStringBoolRunnable(requestId, productId, consumable));
	}

	public static void asyncConsumePurchase(final String element, final int requestId)
	{
		if(!AppActivity.instance.purchase.isSupported())
		{
			QueueCallback(requestId, -1004, "");
			return;
		}	
		
		Handler handler = new Handler(AppActivity.instance.getMainLooper());
        handler.post(new HandlerStringRunnable(requestId, element));
	}
	
	public static String nativeGetCurrency()
	{
		PurchaseAPI purchase = AppActivity.instance.purchase;
		if(purchase == null)
			return "";
		else
			return purchase.getCurrency();
	}

	public static String nativeGetProductPrice(String productId)
	{
		// Unknown products give an empty string.
		if (prices.containsKey(productId) == false)
			return "";
		else
			return prices.get(productId);
	}

	/**
	 * The request id is returned even when billing is unsupported, so the caller learns of that
	 * only through the queued -1004 callback.
	 */
	public static int nativeRestorePurchase()
	{
		int requestId = nextRequestId();
		PurchaseAPI purchase = AppActivity.instance.purchase;
		if(purchase == null)
			return -1;
		else if(purchase.isSupported() == false)
			QueueCallback(requestId, -1004, "");
		else
		{
			Handler handler = new Handler(AppActivity.instance.getMainLooper());
	        handler.post(new HandlerIntRunnable(requestId));
		}
		return requestId;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// PurchaseAPI
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	abstract public boolean isSupported();
	abstract public boolean handleRequest(int requestId);
	abstract public boolean onActivityResult(int requestCode, int resultCode, Intent data);
	abstract public boolean handlePurchaseResult(int requestId, String productId, boolean consumable);
	abstract public boolean consumeProduct(int requestId, String productId);
	
	abstract public String getCurrency();
	
	public static PurchaseListener getIabHelper() {
		return iabHelper;
	}
	
	/**
	 * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and copies
	 * every key of the top-level store object into a new local map, leaving the static prices
	 * field untouched. On any IO or JSON error the stack trace is printed and the map gathered so
	 * far, possibly empty, is returned.
	 */
	public static Map<String,String> parseJson(Context context, String fname)
	{
		HashMap<String,String> prices = new HashMap<String, String>();
		try {
			InputStream is = context.getAssets().open(fname);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json = new String(buffer, "UTF-8");
			try {
				JSONObject object = new JSONObject(json);
				JSONObject store = object.getJSONObject("store");
				Iterator<String> keys = store.keys();
				while(keys.hasNext())
				{
					String key = keys.next();
					prices.put(key, store.getString(key));
				}
				Logger.v("PurchaseAPI", prices.toString());
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		} catch (IOException ex) 
		{
			ex.printStackTrace();
		}
		return prices;
	}
}
