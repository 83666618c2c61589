/*
 * Stand-in for Google Play Billing's SkuDetails: one listed product with its price.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String priceCurrencyCode;
    private final long priceAmountMicros;
    private final String subscriptionPeriod;

    SkuDetails(String sku, String type, String priceCurrencyCode, long priceAmountMicros, String subscriptionPeriod) {
        this.sku = sku;
        this.type = type;
        this.priceCurrencyCode = priceCurrencyCode;
        this.priceAmountMicros = priceAmountMicros;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    String getSku() {
        return sku;
    }

    String getType() {
        return type;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }
}
