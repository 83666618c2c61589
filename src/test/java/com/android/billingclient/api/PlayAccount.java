package com.android.billingclient.api;

import java.util.UUID;

/** Test-only: plays the Play account behind the billing stand-in (pays, prices, owned purchases). */
public final class PlayAccount {

    private PlayAccount() {
    }

    public static void pays(boolean pays) {
        BillingClient.userPays = pays;
    }

    public static void price(String sku, String type, String currency, long micros, String period) {
        BillingClient.catalog.put(sku, new SkuDetails(sku, type, currency, micros, period));
    }

    /** A purchase made earlier and never settled, with the ids a pay flow gives. */
    public static void own(String sku, String productType, String orderSerial) {
        BillingClient.owned.add(new Purchase(sku, BillingClient.SkuType.INAPP, UUID.randomUUID().toString(),
                new AccountIdentifiers(productType, orderSerial), Purchase.PurchaseState.PURCHASED));
    }

    public static int owned() {
        return BillingClient.owned.size();
    }

    public static void reset() {
        BillingClient.userPays = false;
        BillingClient.catalog.clear();
        BillingClient.owned.clear();
    }
}
