/*
 * Callback receiving a purchase result as a type, an id and a string.
 */
package app.purchase;

public interface PurchaseListener
{
    void onPurchaseResult(int type, int id, String str);
}
