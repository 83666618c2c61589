/*
 * Runs a one-time (INAPP) Google Play Billing purchase screen. Creating the view builds a
 * BillingClient with this object as its purchase listener and starts connecting. A successful
 * setup queries details for the order's one product ID. Details and purchase results go to the
 * querySkuDetailListener and processPurchaseListener set by the owning flow, which then calls
 * launchBillingFlow. onDestory closes the connection if it is still open.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.tag.MtjAnalytics;

import java.util.Collections;
import java.util.List;

public class GooglePlayForeverViewController extends BaseGooglePlayViewController implements
        PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    private static final String TAG = "GooglePlaySubsViewController";

    /**
     * Set to this in onCreateView and read by the cancel click listener to reach the controller's
     * context.
     */
    private GooglePlayForeverViewController vc;
    private TextView btnCancel;

    /**
     * Null until onCreateView runs, so acknowledgePurchase, launchBillingFlow and onDestory must
     * only be called after the view has been created.
     */
    private BillingClient billingClient;

    public GooglePlayForeverViewController(ViewControllerManager viewManager) {
        super(viewManager);
    }

    /**
     * Needs orderInfo to be set and the client to be connected; it is only called from a
     * successful onBillingSetupFinished. Because this is passed as the listener, the answer
     * arrives in onSkuDetailsResponse.
     */
    private void querySkuDetails() {
        Logger.e(TAG, "querySkuDetails");
        //创建参数
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(Collections.singletonList(orderInfo.getProductId()))
                .build();

        Logger.e(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    @Override
    protected boolean acknowledgePurchase(Purchase purchase) {
        // Only a PURCHASED purchase is acknowledged, so a pending one returns false with no
        // request. True means the request was sent; its outcome arrives later in
        // acknowledgePurchaseResponseListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            return true;
        }
        return false;
    }

    @Override
    protected View onCreateView(Activity act) {
        vc = this;
        View view = LayoutInflater.from(act).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_google_play_billing"), null);
        btnCancel = view.findViewById(ResourceUtils.getViewId(getContext(), "tv_cancel"));
        MtjAnalytics.getInstance(this.getActivity()).trackEvent("bd_sdk_pay_start");
        Logger.e(TAG, "ON_CREATE");
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this.getContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // A freshly built client is not yet connected, so the connection starts here and finishes
        // in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Logger.e(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        return view;
    }

    @Override
    protected void onInitView(Activity act, View rootView) {
        super.onInitView(act, rootView);
        // btnCancel is assigned in onCreateView, so this must run after it. Tapping cancel
        // finishes with -3001, the canceled string and the order info.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewControllerManager().setFinishCallbackResult(-3001,
                        vc.getContext().getString(ResourceUtils.getStringId(vc.getContext(),
                                "bdp_pay_canceled")), getOrderInfo());
            }
        });
    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        final int code = billingResult.getResponseCode();
        final String message = billingResult.getDebugMessage();
        Logger.e(TAG, "onBillingSetupFinished: " + code + " " + message);
        // Only OK moves on to the product query. Any other setup code is passed to
        // processPurchaseListener.onFailed so the flow ends instead of waiting;
        // querySkuDetailListener is not told.
        if (code == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
        } else {
            if (processPurchaseListener != null) {
                processPurchaseListener.onFailed(code, message);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The disconnect is only logged; no reconnect is attempted here.
        Logger.e(TAG, "onBillingServiceDisconnected");
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A null result is only logged, so no listener is notified and the flow gets no outcome
        // from this call.
        if (null == billingResult) {
            Logger.e(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int code = billingResult.getResponseCode();
        final String message = billingResult.getDebugMessage();
        if (code == BillingClient.BillingResponseCode.OK) {
            // An OK code with a null list is still treated as a failure, reported with the OK
            // code. A non-null list, even an empty one, is passed on as success.
            if (list == null) {
                Logger.d(TAG, "Google play内购商品未配置");
                Logger.e(TAG, "onPurchasesUpdated: null purchase list");
                if (processPurchaseListener != null) {
                    processPurchaseListener.onFailed(code, message);
                }
            } else {
                if (processPurchaseListener != null) {
                    processPurchaseListener.onSuccess(list);
                }
            }
        } else if (BillingClient.BillingResponseCode.USER_CANCELED == code) {
            // The user cancelling is reported through onCanceled, not onFailed.
            Logger.e(TAG, "onSkuDetailsResponse: " + code + " " + message);
            if (processPurchaseListener != null) {
                processPurchaseListener.onCanceled(code, message);
            }
        } else {
            Logger.e(TAG, "onPurchasesUpdated: code = " + code + " message = " + message);
            if (processPurchaseListener != null) {
                processPurchaseListener.onFailed(code, message);
            }
        }
    }


    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> list) {
        if (null == billingResult) {
            Logger.e(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int code = billingResult.getResponseCode();
        final String message = billingResult.getDebugMessage();

        // The listener only gets onSuccess when the code is OK and the list holds at least one
        // entry. A null list fails with the library message; an empty list fails with "Found 0
        // SkuDetails" instead.
        if (code == BillingClient.BillingResponseCode.OK) {
            Logger.e(TAG, "onSkuDetailsResponse: " + code + " " + message);
            if (list == null) {
                Logger.d(TAG, "onSkuDetailsResponse: Found null SkuDetails. ");
                if (querySkuDetailListener != null) {
                    querySkuDetailListener.onFailed(code, message);
                }
            } else {
                Logger.e(TAG, "onSkuDetailsResponse: Found " + list.size() + " SkuDetails. ");
                if (querySkuDetailListener != null) {
                    if (list.size() > 0) {
                        querySkuDetailListener.onSuccess(list);
                    } else {
                        querySkuDetailListener.onFailed(code, "Found 0 SkuDetails");
                    }
                }
            }
        } else {
            Logger.d(TAG, "onSkuDetailsResponse: " + code + " " + message);
            if (querySkuDetailListener != null) {
                querySkuDetailListener.onFailed(code, message);
            }
        }
    }

    /**
     * Returns the library's response code rather than throwing; the caller compares it with OK. A
     * client that is not ready is only logged, and the call is still made.
     */
    @Override
    protected int launchBillingFlow(Activity act, BillingFlowParams flowParams) {
        String sku = flowParams.getSku();
        Logger.e(TAG, "launchBillingFlow: sku: " + sku);

        if (!billingClient.isReady()) {
            Logger.d(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        BillingResult billingResult = billingClient.launchBillingFlow(act, flowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.e(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);

        return responseCode;
    }

    @Override
    void hideLoading() {
        this.loadStatusHide();
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        Logger.e(TAG, "ON_DESTROY");
        // endConnection is only called on a client that is connected.
        if (billingClient.isReady()) {
            Logger.e(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Creates an empty PayOrderInfo when none is set and stores it in orderInfo, so callers such
     * as the cancel listener never receive null.
     */
    @Override
    public PayOrderInfo getOrderInfo() {
        if (orderInfo == null) {
            orderInfo = new PayOrderInfo();
        }
        return orderInfo;
    }
}
