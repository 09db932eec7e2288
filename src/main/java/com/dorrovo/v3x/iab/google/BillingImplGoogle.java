/*
 * Connects the engine's PurchaseAPI requests to Google Play in-app billing through IabHelper.
 * onCreate creates the helper and starts asynchronous setup; when setup succeeds, it queries
 * inventory and reports each SKU's price and any owned purchase. Restore, purchase and consume
 * requests first store the engine's request id in mRequestId, then start a helper call. That
 * call's listener reports back through this class's own IabListener methods, which queue callbacks
 * under the stored id. SKUs travel as decimal strings of int product ids, so every SKU the store
 * returns must parse as an int. Errors from setup, inventory and consumption are shown as dialogs
 * posted to the main thread.
 */
package com.dorrovo.v3x.iab.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dorrovo.v3x.iab.IabListener;
import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.Currency;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class BillingImplGoogle extends PurchaseAPI implements IabListener
{	
	private static final String TAG = "BillingImplGoogle";
	
	Context mContext;
	IabListener mListener;
	
	IabHelper mHelper;
	/**
	 * Holds the latest error text; the posted dialogs read this field when they run, not when they
	 * are posted.
	 */
	String m_LastError;
	/**
	 * Maps each SKU string to its store-formatted price, rebuilt on every startup inventory query.
	 */
	Hashtable<String,String> lSkuPrices;
	/**
	 * SKU of the latest Purchase call; the posted runnable reads it, and it stands in for the
	 * result SKU when the store returns no Purchase object.
	 */
	int mCurrentSku;
	int mRequestId; // the engine's request that the results answer

	static final int RC_REQUEST = 31415; // arbitrary request code for the purchase flow


	/**
	 * Must run before any other store call, since every path uses mHelper. It returns before setup
	 * finishes, and prices arrive later through mGotInventoryListener.
	 */
	public void onCreate(Context in_Context, IabListener in_Listener, final List<String> in_skus, String in_PublicKey)
	{
		mContext = in_Context;
		mListener = in_Listener;

        // compute your public key and store it in base64EncodedPublicKey
        String base64EncodedPublicKey = in_PublicKey;

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // debug logging stays off
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure no inventory query follows, so the engine never receives prices or
                // owned items.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Passing true asks for the SKU details of in_skus, which is where the prices come
                // from.
                mHelper.queryInventoryAsync(true, in_skus, mGotInventoryListener);
            }
        });
	}
	
	public Boolean IsSupported() 
	{
		// Reports support whatever the outcome of setup was.
		return true;
	}
	
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // A successful consume reports status 1 for the SKU; a failure reports nothing to the
            // engine and only shows a dialog.
            if (result.isSuccess()) {
                // successfully consumed, report it to the listener
                mListener.onPurchaseResult(Integer.parseInt(purchase.getSku()),1);
            }
            else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }
            // A new table is built for each query, so SKUs missing from this result lose their
            // stored price.
            lSkuPrices = new Hashtable<String,String>();
            for(int i=0;i<inventory.getAllSkus().size();i++)
            {
            	SkuDetails details = inventory.getAllSkus().get(i);
            	Log.v(TAG,details.getDescription() + " : " + details.getPrice());
            	lSkuPrices.put(details.getSku(), details.getPrice());
            	
            	Purchase purchase = inventory.getPurchase(details.getSku());
            	// Owned items in purchase state 0 are reported with status 0 before their price,
            	// giving up to two callbacks per SKU.
            	if(purchase != null && purchase.getPurchaseState()==0)
            	{
            		mListener.onPurchaseResult(Integer.parseInt(purchase.getSku()),0);
            	}
            	
                mListener.onReceivedPrice(Integer.parseInt(details.getSku()), details.getPrice());
            }
        }
    };
    ////////////////////////////////////////////////////////////////////////////
    IabHelper.QueryInventoryFinishedListener mRestoreInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        
    	@Override
    	public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
    	{
        	// Failure still ends the restore, so the engine's request always gets its closing
        	// callback.
        	if (result.isFailure()) 
            {
                mListener.onRequestRefund();
                return;
            }
        	
        	for(int i=0;i<inventory.getAllPurchases().size();i++)
            {
            	Purchase it = inventory.getAllPurchases().get(i);
            	String sku = it.getSku();
            	
            	// Only purchases in state 0 are re-reported as owned, each queued under the
            	// current request id.
            	if(it.getPurchaseState()==0)
            	{
            		mListener.onPurchaseResult(Integer.parseInt(sku),0);
            	}
            }

            // The count covers every purchase in the inventory, including those not in state 0;
            // duration 0 is Toast.LENGTH_SHORT.
            Toast toast = Toast.makeText(mContext, inventory.getAllPurchases().size() + " purchase(s) restored", 0);
            toast.show();
            
            mListener.onRequestRefund();
        }
    };    
    
    public Boolean RestoreTransactions() 
    {
    	// Clears the helper's in-progress flag so a new query can start even if an earlier async
    	// call never finished.
    	mHelper.flagEndAsync();
    	mHelper.queryInventoryAsync(mRestoreInventoryListener);
		// The outcome arrives later through mRestoreInventoryListener, so this always returns
		// true.
		return true;
	}
    
    ///////////////////////////////////////////////////////////////////////
    
    public Boolean Consume(int mSku) 
    {
        try
        {
            // Blocking query on the caller's thread, without SKU details, used only to find the
            // owned Purchase.
            Inventory inventory = mHelper.queryInventory(false, null);
            // The product id becomes its decimal string, so id 7 looks up SKU "7".
            Purchase purchase = inventory.getPurchase(""+mSku);
            if(purchase != null)
            {
                mHelper.consumeAsync(inventory.getPurchase(""+mSku), mConsumeFinishedListener);
                return true;
            }
        } catch (Throwable e) 
        {
        }
        // Any thrown error or an unowned SKU returns false, and consumeProduct answers that with
        // status -1.
        return false;
	}

    ///////////////////////////////////////////////////////////////////////
    public Boolean Purchase(final int mSku) 
    {
        // The same reset as in RestoreTransactions, so a new purchase flow can start.
        mHelper.flagEndAsync();

        mCurrentSku = mSku;
        
        // The flow is launched from the main looper, and mContext must be an Activity for the cast
        // inside run.
        Handler mHandler = new Handler(mContext.getMainLooper());
        
        mHandler.post(new Runnable() 
        {
            public void run() 
            {
                try
                {
                    mHelper.launchPurchaseFlow((Activity)mContext, "" + mCurrentSku, RC_REQUEST, mPurchaseFinishedListener);
                }
                catch (Throwable e)
                {
                    // Any error while launching, including a failed cast, is reported at once as
                    // status -1006 for this SKU.
                    mListener.onPurchaseResult(mCurrentSku,-1006);
                }
            }
        });
        // Returns before the flow even starts; the result comes through mPurchaseFinishedListener.
        return true;
    }
    
    ///////////////////////////////////////////////////////////////////////
 // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
            	// On failure the Purchase may be null, so the SKU falls back to mCurrentSku, and
            	// the engine receives -1002.
            	mListener.onPurchaseResult(purchase == null ? mCurrentSku : Integer.parseInt(purchase.getSku()),-1002);
            	
            	Toast toast = Toast.makeText(mContext, "Purchase failed", 0);
    		    toast.show();
                return;
            }

            // Success reports status 0; consuming the item is left to a separate consumeProduct
            // request.
            mListener.onPurchaseResult(purchase == null ? mCurrentSku : Integer.parseInt(purchase.getSku()),0);
            
            Toast toast = Toast.makeText(mContext, "Purchase successful", 0);
		    toast.show();
        }
    };
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
        // The helper is disposed and dropped here, so store calls made after this point have no
        // helper.
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Returns true only when the helper recognised the result; this is how RC_REQUEST results
		// reach mPurchaseFinishedListener.
		Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
	    // Pass on the activity result to the helper for handling
	    return mHelper.handleActivityResult(requestCode, resultCode, data);
	}	
	
	// Methods
	void complain(String message) 
	{
    	// Stores the message and posts alert to the main looper, which in turn posts the dialog,
    	// so errors raised in helper callbacks reach the UI thread.
    	m_LastError = message;
    	Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable() 
        {
        	public void run() 
        	{
        		alert("Error: " + m_LastError);
        	}
        });
    }	
	
	void alert(String message) 
	{
		// Overwrites m_LastError with the final text; the dialog reads the field when its runnable
		// runs.
		m_LastError = message;
    	Handler mHandler = new Handler(mContext.getMainLooper());
        mHandler.post(new Runnable() 
        {
        	public void run() 
        	{
        		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        		bld.setMessage(m_LastError);
        		bld.setNeutralButton("OK", null);
        		bld.create().show();
        	}
        });
	}
	
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) 
	{
		
	}

	///////////////////////////////////////////////////////////////////////
	// PurchaseAPI: the engine's requests, answered through the store calls above
	@Override
	public boolean isSupported()
	{
		return IsSupported();
	}

	@Override
	public boolean handleRequest(int requestId)
	{
		// Every later store result is queued under this id until another request replaces it.
		mRequestId = requestId;
		return RestoreTransactions();
	}

	@Override
	public boolean handlePurchaseResult(int requestId, String productId, boolean consumable)
	{
		mRequestId = requestId;
		// consumable is not used: every product goes through the same flow, and productId must
		// parse as an int.
		return Purchase(Integer.parseInt(productId));
	}

	@Override
	public boolean consumeProduct(int requestId, String productId)
	{
		mRequestId = requestId;
		// When nothing owned matches, the request is answered at once with status -1.
		if (Consume(Integer.parseInt(productId)))
			return true;
		// Nothing owned to consume
		QueueCallback(requestId, -1, productId);
		return false;
	}

	@Override
	public String getCurrency()
	{
		// Taken from the device's default locale, not from the store prices; a US locale gives
		// USD.
		return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
	}

	///////////////////////////////////////////////////////////////////////
	// IabListener: the store's results, queued for the engine's request
	@Override
	public void onPurchaseResult(int sku, int status)
	{
		// Queued under whichever request id was stored last.
		QueueCallback(mRequestId, status, "" + sku);
	}

	@Override
	public void onReceivedPrice(int sku, String price)
	{
		// The price string is passed on exactly as the store formatted it.
		SetPriceForProduct("" + sku, price);
	}

	/**
	 * Both restore paths end here, with status 1 and an empty product id.
	 */
	@Override
	public void onRequestRefund()
	{
		// The restore has ended
		QueueCallback(mRequestId, 1, "");
	}
}
