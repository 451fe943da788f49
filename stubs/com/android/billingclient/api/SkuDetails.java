/*
 * Stand-in for Google Play Billing: see BillingClient. The stand-in keeps no catalogue, so a product's
 * details are its SKU as title and no price.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "";
    }

    public String getPriceCurrencyCode() {
        return "";
    }

    public long getPriceAmountMicros() {
        return 0;
    }
}
