/*
 * Checked exception for purchase failures, carrying only a message.
 */
package app.purchase.error;

public class PurchaseException extends Exception
{
    public PurchaseException(String message)
    {
        super(message);
    }
}
