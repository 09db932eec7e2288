/*
 * Forwards queued purchase results to native code.
 */
package app.purchase;

import com.dorrovo.v3x.AppActivity;

/**
 * Hands each queued purchase result to the engine as (status, request id, product id).
 */
public final class IabQueueListener implements PurchaseListener
{
    @Override
    public void onPurchaseResult(int type, int id, String str)
    {
        // The argument order differs: id goes first, then type, then the product string.
        AppActivity.native_onIabQueueCallback(id, type, str);
    }
}
