/*
 * Stand-in for Google Play Billing's BillingClient, for a device whose Play account buys nothing.
 * It connects, lists each product a query names (with the price a test set for it, else 0 in the
 * device's currency, since the SDK's query carries no price), and a billing flow ends with
 * USER_CANCELED: no purchase is made and none is owned. A test placed in this package may set
 * userPays; a flow then ends with a PURCHASED purchase carrying the product and the obfuscated
 * account/profile ids the flow was given, owned until consumed. Answers come on the main looper,
 * as Play's do. Every call logs what the SDK handed it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    private static final String TAG = "BillingClientStub";
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private static final BillingResult NOT_CONNECTED = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");

    /** Set only by tests (package-private): whether the user completes payment in a billing flow. */
    static volatile boolean userPays = false;
    /** Set only by tests (package-private): products listed with their price, by product id. */
    static final Map<String, SkuDetails> catalog = new ConcurrentHashMap<String, SkuDetails>();
    /** Purchases the Play account owns (made in a paid flow, not yet consumed). */
    static final List<Purchase> owned = new CopyOnWriteArrayList<Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        Log.i(TAG, "build: context=" + context + " listener=" + listener);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection: " + stateListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        Log.i(TAG, "querySkuDetailsAsync: type=" + params.getSkuType() + " skus=" + params.getSkusList());
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        if (params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = catalog.get(sku);
                list.add(details != null ? details
                        : new SkuDetails(sku, params.getSkuType(), deviceCurrency(), 0L, null));
            }
        }
        final BillingResult result = ready ? OK : NOT_CONNECTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? list : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow: activity=" + activity + " sku=" + params.getSku()
                + " obfuscatedAccountId=" + params.getObfuscatedAccountId()
                + " obfuscatedProfileId=" + params.getObfuscatedProfileId());
        if (!ready) {
            return NOT_CONNECTED;
        }
        if (params.getSkuDetails() == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No SkuDetails");
        }
        final BillingResult result;
        final List<Purchase> purchases;
        if (userPays) {
            Purchase purchase = new Purchase(params.getSku(), params.getSkuDetails().getType(),
                    UUID.randomUUID().toString(),
                    new AccountIdentifiers(params.getObfuscatedAccountId(), params.getObfuscatedProfileId()),
                    Purchase.PurchaseState.PURCHASED);
            owned.add(purchase);
            result = OK;
            purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
        } else {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            purchases = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onPurchasesUpdated: " + result.getResponseCode() + " " + purchases);
                if (listener != null) {
                    listener.onPurchasesUpdated(result, purchases);
                }
            }
        });
        return OK;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        Log.i(TAG, "consumeAsync: token=" + params.getPurchaseToken());
        final Purchase purchase = find(params.getPurchaseToken());
        if (purchase != null) {
            owned.remove(purchase);
        }
        final BillingResult result = answer(purchase);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        Log.i(TAG, "acknowledgePurchase: token=" + params.getPurchaseToken());
        final BillingResult result = answer(find(params.getPurchaseToken()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.i(TAG, "queryPurchases: type=" + skuType);
        List<Purchase> list = new ArrayList<Purchase>();
        for (Purchase purchase : owned) {
            if (purchase.getSkuType() == null || purchase.getSkuType().equals(skuType)) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    private BillingResult answer(Purchase purchase) {
        if (!ready) {
            return NOT_CONNECTED;
        }
        return purchase != null ? OK
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static String deviceCurrency() {
        try {
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return "XXX";
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }
}
