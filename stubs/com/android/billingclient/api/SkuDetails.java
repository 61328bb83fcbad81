/*
 * Stand-in for Play Billing's SkuDetails (com.android.billingclient:billing), a store service that is
 * not rebuilt here: a sku and its price text.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
