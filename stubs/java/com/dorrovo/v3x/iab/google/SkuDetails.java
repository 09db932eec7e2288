// Stand-in for the in-app billing helper's product details: a catalogue entry (id, price, description).
package com.dorrovo.v3x.iab.google;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mDescription;

    SkuDetails(String sku, String price, String description) {
        mSku = sku;
        mPrice = price;
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }
}
