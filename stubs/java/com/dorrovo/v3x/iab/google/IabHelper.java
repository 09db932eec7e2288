// Stand-in for the Play store's in-app billing helper: answers unpaid. The catalogue (product id to
// price) is the "store" object of the AppFeatures.json asset; a purchase succeeds and a product is
// owned only when a test has called markPurchased for it. Async results are posted to the main thread.
package com.dorrovo.v3x.iab.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    // Extra of the store's answer to a purchase flow: the product bought.
    private static final String EXTRA_SKU = "sku";

    // Products paid for and not yet consumed; only markPurchased adds to it.
    private static final Set<String> sOwned = Collections.synchronizedSet(new LinkedHashSet<String>());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mCatalogue;
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    // The key would verify the store's signatures; the stand-in signs nothing, so it is not kept.
    public IabHelper(Context ctx, String base64PublicKey) {
        mCatalogue = readCatalogue(ctx);
    }

    // Marks a product as paid for: its purchase flow succeeds and it is owned until consumed.
    public static void markPurchased(String sku) {
        sOwned.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    // Billing is always supported.
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Always OK on the main thread, with no Play billing service bound; Google's IabHelper
        // binds that service here, and setup can fail.
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    /**
     * Reads only the marked set and the asset catalogue, and cannot fail; Google's IabHelper asks
     * the billing service and can throw IabException.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        Inventory inv = new Inventory();
        List<String> owned;
        synchronized (sOwned) {
            owned = new ArrayList<String>(sOwned);
        }
        for (String sku : owned)
            inv.addPurchase(new Purchase(sku, 0));
        if (querySkuDetails) {
            // Details of the products asked for and of those owned, when the catalogue has them.
            List<String> skus = new ArrayList<String>();
            if (moreSkus != null)
                skus.addAll(moreSkus);
            for (String sku : owned) {
                if (!skus.contains(sku))
                    skus.add(sku);
            }
            for (String sku : skus) {
                String price = mCatalogue.get(sku);
                if (price != null)
                    inv.addSkuDetails(new SkuDetails(sku, price, "Product " + sku));
            }
        }
        logDebug("Inventory: " + inv.getAllPurchases().size() + " purchase(s), "
                + inv.getAllSkus().size() + " product(s).");
        return inv;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        flagStartAsync("refresh inventory");
        final Inventory inv = queryInventory(querySkuDetails, moreSkus);
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        final IabResult result;
        // Decided at once on the calling thread; Google's IabHelper consumes through the billing
        // service on a worker thread.
        if (sOwned.remove(purchase.getSku()))
            result = new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
        else
            result = new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    // The store's answer comes back as an activity result, to handleActivityResult: paid when the
    // product is marked purchased, cancelled otherwise.
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
            OnIabPurchaseFinishedListener listener) {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Launching purchase flow for sku " + sku);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        final int resultCode;
        final Intent data;
        // No store screen is started; Google's IabHelper sends the store's buy intent and waits
        // for the activity's result.
        if (sOwned.contains(sku)) {
            resultCode = Activity.RESULT_OK;
            data = new Intent().putExtra(EXTRA_SKU, sku);
        } else {
            resultCode = Activity.RESULT_CANCELED;
            data = null;
        }
        post(new Runnable() {
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    // Returns false when the result is not that of a pending purchase flow.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        if (resultCode == Activity.RESULT_OK && data != null) {
            Purchase purchase = new Purchase(data.getStringExtra(EXTRA_SKU), 0);
            logDebug("Purchase successful: " + purchase);
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
        } else {
            Log.w(TAG, "Purchase not paid (result code " + resultCode + ")");
            // An unpaid flow gives code 1 here; Google's IabHelper reports a cancelled flow as
            // IABHELPER_USER_CANCELLED (-1005).
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "User canceled."), null);
        }
        return true;
    }

    // Marks the running async operation as ended, so that another may start.
    public void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    // After dispose no result reaches a listener.
    public void dispose() {
        logDebug("Disposing.");
        // Results are dropped without a word; Google's IabHelper unbinds the service, and later
        // calls throw IllegalStateException.
        mDisposed = true;
        mPurchaseListener = null;
    }

    void flagStartAsync(String operation) {
        if (mAsyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    void post(final Runnable r) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed)
                    r.run();
            }
        });
    }

    void logDebug(String msg) {
        if (mDebugLog)
            Log.d(TAG, msg);
    }

    // The asset's "store" object: product id to price. Empty when it cannot be read.
    static Map<String, String> readCatalogue(Context ctx) {
        Map<String, String> catalogue = new HashMap<String, String>();
        try {
            InputStream is = ctx.getAssets().open("AppFeatures.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0)
                out.write(buffer, 0, n);
            is.close();
            JSONObject store = new JSONObject(out.toString("UTF-8")).getJSONObject("store");
            Iterator<String> keys = store.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                catalogue.put(key, store.getString(key));
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the catalogue: " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Cannot read the catalogue: " + e);
        }
        return catalogue;
    }
}
