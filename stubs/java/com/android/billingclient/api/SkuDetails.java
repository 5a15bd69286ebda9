/* Stand-in for Google Play Billing's SkuDetails: a product of the store, named by its SKU. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
