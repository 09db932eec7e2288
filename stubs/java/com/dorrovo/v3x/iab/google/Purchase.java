// Stand-in for the in-app billing helper's purchase record: an owned product and its state.
package com.dorrovo.v3x.iab.google;

public class Purchase {
    private final String mSku;
    private final int mPurchaseState;

    Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    // 0: purchased.
    public int getPurchaseState() {
        return mPurchaseState;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + mSku + ", state: " + mPurchaseState + ")";
    }
}
