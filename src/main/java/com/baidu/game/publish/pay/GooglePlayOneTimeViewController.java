/*
 * Drives a one-time in-app Play Billing purchase screen. Building the view creates a BillingClient
 * and starts connecting. A successful setup queries details for the order's single product id. The
 * BillingClient callbacks then turn library results into calls on the inherited
 * querySkuDetailListener and processPurchaseListener. Whoever sets those listeners decides the
 * next step, such as calling launchBillingFlow with the fetched details. The purchase result comes
 * back through onPurchasesUpdated, and consumePurchase consumes a paid purchase. The client lives
 * from onCreateView to onDestory.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.Collections;
import java.util.List;

public class GooglePlayOneTimeViewController extends BaseGooglePlayViewController implements PurchasesUpdatedListener,
    BillingClientStateListener, SkuDetailsResponseListener {

    private static final String TAG = "GooglePlayOneTimeViewController";


    private TextView btnCancel;
    private BillingClient billingClient;
    /**
     * Points at this instance so the anonymous click listener in onInitView can reach the
     * controller; it is assigned in onCreateView, so it stays null until the view has been built.
     */
    private GooglePlayOneTimeViewController vc;

    public GooglePlayOneTimeViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);

    }


    /**
     * Requests in-app (INAPP) details for the one product id in the order; the answer arrives
     * asynchronously in onSkuDetailsResponse because this object is passed as the listener. It
     * reads the orderInfo field directly rather than through getOrderInfo, so an order must
     * already be set when setup finishes.
     */
    private void querySkuDetails() {
        Logger.e(TAG, "querySkuDetails");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.INAPP)
            .setSkusList(Collections.singletonList(orderInfo.getProductId()))
            .build();
        Logger.e(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params, this);
    }


    @Override
    protected boolean consumePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            return true;
        }
        return false;
    }

    @Override
    protected View onCreateView(Activity activity) {
        vc = this;
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_google_play_billing"),null);
        btnCancel = contentView.findViewById(ResourceUtils.getViewId(getContext(), "tv_cancel"));
        MtjAnalytics.getInstance(getActivity()).trackEvent("bd_sdk_pay_start");
        Logger.e(TAG, "ON_CREATE");
        // enablePendingPurchases lets the library report purchases in the PENDING state, which
        // consumePurchase then skips. setListener(this) routes every purchase result to
        // onPurchasesUpdated. The client is new here, so the ready check normally leads to
        // startConnection, whose outcome arrives in onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(getContext()).enablePendingPurchases().setListener(this).build();
        if (!billingClient.isReady()) {
            Logger.e(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        super.onInitView(activity, contentView);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reports -3001 with the localized canceled text and the current order;
                // getOrderInfo creates an empty order if none exists, so the manager never
                // receives null here.
                getViewControllerManager().setFinishCallbackResult(-3001, vc.getContext().getString(ResourceUtils.getStringId(vc.getContext(), "bdp_pay_canceled")), getOrderInfo());
            }
        });
    }
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();
        Logger.e(TAG, "onBillingSetupFinished: " + code + " " + message);
        // Only a successful setup goes on to the product query. Any other setup code is passed to
        // processPurchaseListener.onFailed, so the failure reaches the purchase-side listener
        // rather than the query-side one.
        if (code == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
        } else if (processPurchaseListener != null) {
            processPurchaseListener.onFailed(code, message);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.e(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null result returns early without notifying any listener, so the caller receives no
        // callback for it.
        if (billingResult == null) {
            Logger.e(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        // OK with a null list is reported as a failure that carries the OK code; OK with a list,
        // even an empty one, goes to onSuccess unchanged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                Logger.d(TAG, "Google play内购商品未配置");
                Logger.e(TAG, "onPurchasesUpdated: null purchase list");
                if (processPurchaseListener != null) {
                    processPurchaseListener.onFailed(responseCode, debugMessage);
                }
            } else {
                if (processPurchaseListener != null) {
                    processPurchaseListener.onSuccess(purchases);
                }
            }
        } else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
            Logger.e(TAG, "onSkuDetailsResponse: " +  responseCode + " " + debugMessage);
            if (processPurchaseListener != null) {
                processPurchaseListener.onCanceled(responseCode, debugMessage);
            }
        } else {
            Logger.e(TAG, "onPurchasesUpdated: code = " + responseCode
                    + " message = " + debugMessage);
            if (processPurchaseListener != null) {
                processPurchaseListener.onFailed(responseCode, debugMessage);
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Logger.e(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }
        final int responseCode = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        // onSuccess is called only with a non-empty list, so its receivers may read element 0. An
        // OK answer with zero entries becomes a failure that carries the OK code and the fixed
        // message "Found 0 SkuDetails".
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.e(TAG, "onSkuDetailsResponse: " +  responseCode + " " + debugMessage);
            if (skuDetailsList == null) {
                Logger.d(TAG, "onSkuDetailsResponse: Found null SkuDetails. ");
                if (querySkuDetailListener != null) {
                    querySkuDetailListener.onFailed(responseCode, debugMessage);
                }
            } else {
                Logger.e(TAG, "onSkuDetailsResponse: Found " + skuDetailsList.size() + " SkuDetails. ");
                if(querySkuDetailListener !=null){
                    if (skuDetailsList.size() > 0) {
                        querySkuDetailListener.onSuccess(skuDetailsList);
                    } else {
                        querySkuDetailListener.onFailed(responseCode, "Found 0 SkuDetails");
                    }
                }
            }
        } else {
            Logger.d(TAG, "onSkuDetailsResponse: "
                    + responseCode + " " + debugMessage);
            if (querySkuDetailListener != null) {
                querySkuDetailListener.onFailed(responseCode, debugMessage);
            }
        }
    }


    @Override
    protected int launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        String sku = billingFlowParams.getSku();
        Logger.e(TAG, "launchBillingFlow: sku: " + sku);
        if (!billingClient.isReady()) {
            Logger.d(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.e(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return  responseCode;
    }

    @Override
    void hideLoading() {
        loadStatusHide();
    }

    @Override
    protected void onDestory() {
        // Relies on billingClient having been built in onCreateView. Ending the connection
        // releases the Play service binding, and a fresh client is built on the next onCreateView.
        super.onDestory();
        Logger.e(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Logger.e(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    @Override
    public PayOrderInfo getOrderInfo() {
        // Lazily creates an empty order so callers such as the cancel listener always get an
        // object. It is stored in the shared orderInfo field, so later reads and querySkuDetails
        // see the same instance.
        if (orderInfo == null) {
            orderInfo = new PayOrderInfo();
        }
        return orderInfo;
    }
}
