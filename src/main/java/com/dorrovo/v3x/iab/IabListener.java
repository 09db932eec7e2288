/*
 * Lists the store callbacks: purchase status and price per product, and the end of a restore.
 */
package com.dorrovo.v3x.iab;

/**
 * Results of the store: a product's purchase status, its price, and the end of a restore.
 */
public interface IabListener
{
	void onPurchaseResult(int sku, int status);

	void onReceivedPrice(int sku, String price);

	void onRequestRefund();
}
